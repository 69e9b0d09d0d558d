/*
 * RecyclerView adapter that draws ModelStat rows from a list it shares with its owner, and adds
 * one footer row while more items exist than are loaded. The owner sets the total with
 * setLengthTotalItem. getItemCount and getItemViewType compare that total with the list size to
 * put the footer at the last position. When the footer comes on screen, onViewAttachedToWindow
 * asks the ShowMoreItemListener for more rows unless the error flag is set. setErreur switches the
 * footer between its loading and retry views, and tapping its reload text calls
 * OnErrorActionListener.
 */
package com.sollania.android.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollania.android.recharge.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdapterStat extends RecyclerView.Adapter<AdapterStat.ViewHolder> {
    private AdapterStat.ItemClickListener mClickListener;
    private AdapterStat.OnErrorActionListener mOnErrorActionListener;
    private AdapterStat.OnFooterClickListener mOnFooterClickListener;
    private AdapterStat.ShowMoreItemListener mShowMoreItemListener;
    /**
     * Server-side item count; it stays 0 until set, and 0 means no footer.
     */
    int total = 0;
    /**
     * When true, the footer shows its retry row instead of progress and no further load is
     * requested.
     */
    boolean error = false;
    /**
     * Stored as given, so rows the owner adds appear here once the owner sends a notify call.
     */
    List<ModelStat> list;
    Context context;

    public AdapterStat(Context context, List<ModelStat> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // View type 1 is the footer, as returned by getItemViewType; every other type is a data
        // row.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_footer, parent, false);
            return new Footer(v);

        } else {
            View v = inflater.inflate(R.layout.item_stat, parent, false);
            return new NormalViewHolder(v);
        }

    }

    public class Footer extends ViewHolder {
        TextView textView, txt_reload;
        LinearLayout linearLayout;
        ProgressBar progressBar;
        /**
         * Selects text or progress bar in onBindViewHolder; onViewAttachedToWindow sets it to true
         * on every attach.
         */
        boolean reload = true;

        public Footer(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_footer);
            progressBar = itemView.findViewById(R.id.progress_footer);
            linearLayout = itemView.findViewById(R.id.line_footer_error);
            txt_reload = itemView.findViewById(R.id.txt_footer_reload);
            // Tapping the reload text passes control to the owner's error action, which in
            // WatchFragment clears the error and retries.
            txt_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnErrorActionListener != null)
                        mOnErrorActionListener.onClick(v);
                }
            });
        }
    }

    public interface OnFooterClickListener {
        void onClick(View view);
    }


    public interface OnErrorActionListener {
        void onClick(View view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterStat.ViewHolder holder, int position) {

        try {

            if (holder instanceof Footer) {
                Footer footer = (Footer) holder;
                if (!footer.reload) {
                    footer.textView.setVisibility(View.VISIBLE);
                    footer.progressBar.setVisibility(View.GONE);
                } else {
                    footer.textView.setVisibility(View.GONE);
                    footer.progressBar.setVisibility(View.VISIBLE);
                }
                // The error flag is applied after the reload choice and overrides it for the
                // progress bar: with error true the bar is hidden and the retry row shows.
                footer.linearLayout.setVisibility(error ? View.VISIBLE : View.GONE);
                footer.progressBar.setVisibility(error ? View.GONE : View.VISIBLE);
            }
            if (holder instanceof NormalViewHolder) {
                NormalViewHolder vs = (NormalViewHolder) holder;

                // The position maps straight into the list. The footer's position equals the list
                // size, but footers never reach this branch.
                Date date = list.get(position).getCalendar().getTime();
                // Shows hours:minutes, then day/month/year, in the default locale.
                DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                vs.txt_time.setText(dateFormat.format(date));
                vs.txt_type.setText(list.get(position).getType());
                vs.txt_montant.setText(list.get(position).getMontant() + " DT");
                vs.txt_groupe.setText(list.get(position).getGroupe());
                vs.txt_tel.setText(list.get(position).getTel() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        // An empty list gives 0 rows, so no footer shows even when total is above 0.
        if (list == null)
            return 0;
        else if (list.size() == 0)
            return 0;
        else if (total > 10 && list.size() < total) {
            return list.size() + 1;
        } else {
            return list.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same test as getItemCount, so only the extra last position gets type 1.
        if (position == list.size() && total > 10 && list.size() < total) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attaching the footer triggers the next page load. While error is set nothing is
        // requested, so a failed page is not fetched again on every attach.
        if (holder instanceof Footer) {
            ((Footer) holder).reload = true;
            if (!error && mShowMoreItemListener != null)
                mShowMoreItemListener.showMoreItemAttached();
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    ModelStat getItem(int id) {
        return list.get(id);
    }

    public void onItemClickListner(AdapterStat.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setOnErrorActionListener(AdapterStat.OnErrorActionListener onErrorActionListener) {
        this.mOnErrorActionListener = onErrorActionListener;
    }

    public void setOnFooterClickListener(AdapterStat.OnFooterClickListener onFooterClickListener) {
        this.mOnFooterClickListener = onFooterClickListener;
    }

    public void addShowMoreItemListener(AdapterStat.ShowMoreItemListener showMoreItemListener) {
        this.mShowMoreItemListener = showMoreItemListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ShowMoreItemListener {
        void showMoreItemAttached();
    }

    /**
     * Does not notify; the new total applies from the next notify call.
     */
    public void setLengthTotalItem(int total) {
        this.total = total;
    }

    /**
     * notifyDataSetChanged rebinds the footer so the new error state shows at once.
     */
    public void setErreur(boolean error) {
        this.error = error;
        notifyDataSetChanged();
    }


    public class NormalViewHolder extends AdapterStat.ViewHolder {
        TextView txt_time, txt_montant, txt_type, txt_tel,txt_groupe;
        Calendar calendar;

        public NormalViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_time = itemView.findViewById(R.id.txt_item_sous_date2);
            txt_montant = itemView.findViewById(R.id.txt_item_sous_montant);
            txt_tel = itemView.findViewById(R.id.txt_item_sous_tel);
            txt_type = itemView.findViewById(R.id.txt_item_sous_type);
            txt_groupe=itemView.findViewById(R.id.txt_item_groupe);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's current position, which is NO_POSITION
                    // (-1) while a layout change is pending.
                    if (mClickListener != null)
                        mClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
