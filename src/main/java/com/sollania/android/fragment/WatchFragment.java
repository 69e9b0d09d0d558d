/*
 * Shows the current user's records as a paged list with skeleton loading, pull-to-refresh, an
 * empty or error state, and two counter buttons. onCreateView wires everything, sets page to 1 and
 * loads it with getData. When the adapter's footer row comes on screen, getMoreData fetches the
 * next page and appends it to the same list the adapter reads. Pull-to-refresh, the two buttons
 * and the 3-second loop clear that list, reset page to 1 and call getData again, while
 * listRecharge fetches the counts shown on the buttons. The loop reads a pending id and type from
 * PrefApp and stops in onDestroyView.
 */
package com.sollania.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.sollania.android.DBase.DBase;
import com.sollania.android.DBase.DataSnap;
import com.sollania.android.MainActivity;
import com.sollania.android.model.AdapterStat;
import com.sollania.android.model.ModelStat;
import com.sollania.android.model.PrefApp;
import com.sollania.android.model.StateView;
import com.sollania.android.model.User;
import com.sollania.android.recharge.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchFragment extends Fragment {
    View view;
    private Button vente;
    private Button porta;
    public StateView stateView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter holds this same list object, so each change made here needs a matching adapter
     * notify call before the screen shows it.
     */
    List<ModelStat> list;
    AdapterStat adapter;
    DBase dBase;
    RecyclerView recyclerView;
    SkeletonScreen skeleton;
    /**
     * Number of the last page requested; it starts at 0, becomes 1 before the first getData, then
     * grows by one for each footer-triggered load.
     */
    int page = 0;
    User user;
    /** Runs the 3-second loop; its callbacks are removed when the view is destroyed. */
    final Handler h = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_watch, container, false);
        vente = view.findViewById(R.id.vente);
        porta = view.findViewById(R.id.porta);
        stateView = view.findViewById(R.id.status_page_sous);
        swipeRefreshLayout = view.findViewById(R.id.swipe_sous_stat);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.startcolor),
                getResources().getColor(R.color.centercolor),
                getResources().getColor(R.color.endcolor)
        );

        // The stored user's id keys every list query and the updRecharge request.
        user = PrefApp.getUser(getActivity());
        dBase = new DBase(getActivity());
        recyclerView = view.findViewById(R.id.sous_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list = new ArrayList<>();
        adapter = new AdapterStat(getActivity(), list);
        recyclerView.setAdapter(adapter);
        adapter.addShowMoreItemListener(new AdapterStat.ShowMoreItemListener() {
            @Override
            public void showMoreItemAttached() {
                // The load runs 200 ms later on the main thread, after the attach callback has
                // returned. page is raised first so getMoreData asks for the next page.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        getMoreData();
                    }
                }, 200);
            }
        });
        // Covers the list with skeleton_state rows until the first getData callback hides them.
        skeleton = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.skeleton_state)
                .show();
        // page goes from 0 to 1, so the first request asks for page 1.
        page++;
        getData();


        adapter.setOnErrorActionListener(new AdapterStat.OnErrorActionListener() {
            @Override
            public void onClick(View view) {
                // Clearing the error lets the footer show its progress bar again. page is not
                // raised, so the page that failed is fetched again.
                adapter.setErreur(false);
                getMoreData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // The rows are dropped and page is reset, so getData reloads from the first page
                // into an empty list.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData();
            }
        });
        stateView.setOnStateButtonClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skeleton is shown again because both getData callbacks hide it. page is left
                // unchanged for this retry.
                skeleton = Skeleton.bind(recyclerView)
                        .adapter(adapter)
                        .load(R.layout.skeleton_state)
                        .show();
                getData();
            }
        });
        view.setClickable(true);
        // The clicked position indexes the shared list. The row's tel, its amount as text, its id
        // and its type go to MainActivity's recharge dialog, so the host activity must be a
        // MainActivity.
        adapter.onItemClickListner(new AdapterStat.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((MainActivity) getActivity()).showRechargeDialog(list.get(position).getTel(), list.get(position).getMontant() + "", list.get(position).getId(), list.get(position).getType());
            }
        });

        vente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends its own table name with the user's id; see updRecharge.
                updRecharge("¤VENTE", user.getId());
            }
        });
        porta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updRecharge("¤PORTABILITE", user.getId());
            }
        });

        /* every 3 seconds: refresh the counters, and reload the list when the pending USSD item is in it */
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A pending entry counts only when the stored id is above 0 and the stored type is
                // not empty.
                if (PrefApp.getUssdid(getActivity())>0 && !PrefApp.getUssdtype(getActivity()).equals("")){
                    int ussdid = PrefApp.getUssdid(getActivity());
                    String ussdtype = PrefApp.getUssdtype(getActivity());
                    
                    
                    boolean find = false;
                    // A row matches only when both fields agree. For example, type A with id 7
                    // matches a row of type A and id 7, but not a row of type B and id 7.
                    for(ModelStat ms : list){
                       if (ms.getType().equals(ussdtype) && ms.getId() == ussdid)find = true;
                    }
                    // On a match, the list is reloaded from page 1 and the stored id and type are
                    // cleared, so later ticks take the plain branch until a new entry is stored.
                    // listRecharge runs both before and after the clear.
                    if (find){
                        swipeRefreshLayout.setRefreshing(true);
                        list.clear();
                        adapter.notifyDataSetChanged();
                        page = 1;
                        listRecharge();
                        getData();      
                        PrefApp.setUssdid(getActivity(),0);
                        PrefApp.setUssdtype(getActivity(),"");
                        listRecharge();
                    }else{
                        listRecharge();
                    }
                    
                
                }else{
                    listRecharge();
                }
                
                // Re-posting from inside run keeps the loop going every 3000 ms until
                // onDestroyView removes it.
                h.postDelayed(this, 3000);
            }
        }, 3000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every callback and message on h, which ends the loop so it no
        // longer touches this fragment's views.
        h.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the page held in page and appends its rows. It does nothing when stateView is null.
     */
    public void getData() {
        if (stateView != null) {
            stateView.hideStates();
            // This listener also returns the total item count, which the adapter needs to decide
            // whether a footer row exists.
            dBase.child(user.getId()).page(page).setOnSingleValueListener(new DBase.OnValueEventListenerWithTotal() {
                @Override
                public void onDataChange(DataSnap snapshot, int TOTAL_ITEM_COUNT, int TOTAL_PAGES) {
                    // The total is set before any notify call because getItemCount compares it
                    // with the list size.
                    adapter.setLengthTotalItem(TOTAL_ITEM_COUNT);

                    skeleton.hide();
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    if (snapshot != null) {
                        // start is the list size before appending, so the insert notice begins at
                        // the first new row.
                        int start = list.size();
                        for (DataSnap ds : snapshot.getChildren()) {
                            // A child that throws JSONException is skipped, and the other children
                            // are still added.
                            try {
                                list.add(
                                        new ModelStat(
                                                new Date((long) ds.getValue().get("date")),
                                                (int) ds.getValue().get("id"),
                                                ds.getValue().get("type") + "",
                                                ds.getValue().get("numero") + "",
                                                (int) ds.getValue().get("montant"),
                                                ds.getValue().get("titre_groupe")+""

                                        )
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The count here comes from getItemCount, which can include the footer.
                        // For example, with total 25 and an empty list, adding 10 rows makes
                        // getItemCount 11, so 11 positions from 0 are reported.
                        adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);

                    } else {
                        // A null snapshot shows the search state instead of rows.
                        stateView.displayState("search");
                    }
                }

                @Override
                public void onCancel(String databaseError) {
                    // On failure, the skeleton and refresh spinner stop and the error state with
                    // its button shows; that button calls getData again.
                    skeleton.hide();
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    stateView.displayState("errbtn");
                }
            });
        }
    }


    /**
     * Sends the table name and user id to the server, then on success reloads the list from page 1
     * along with the counters. Errors are ignored.
     */
    public void updRecharge(String tablename, int id) {
        String url = "https://api.example/web/?api=xupdaterech&tablename=" + tablename + "&iduser=" + id;
        dBase.webServer(url, 50000, new DBase.ResponseListner() {
            @Override
            public void onCompliteListener(String response) {
                swipeRefreshLayout.setRefreshing(true);
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                listRecharge();
                getData();
            }

            @Override
            public void onErrorListener(String error) {
            }
        });
    }

    /**
     * Fetches the two counts and writes them on the buttons. On a network error or an unusable
     * response, the buttons keep their current text.
     */
    public void listRecharge() {
        String url = "https://api.example/web/?api=syncnotifrecharge";
        dBase.webServer(url, new DBase.ResponseListner() {
            @Override
            public void onCompliteListener(String response) {

                try {

                    // the response arrives as ISO-8859-1; read it back as UTF-8
                    String decode = URLDecoder.decode(URLEncoder.encode(response, "ISO-8859-1"), "UTF-8");
                    JSONObject o = new JSONObject(decode);


                    // getJSONObject throws when master is missing, which ends up in the
                    // JSONException catch.
                    JSONObject master = o.getJSONObject("master");

                    // Both counts must be present, otherwise neither button changes.
                    if (master.has("nbr1") && master.has("nbr2")) {
                        vente.setText(master.getInt("nbr1") + " VENTES");
                        porta.setText(master.getInt("nbr2") + " Portabilités");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorListener(String error) {

            }
        });
    }

    /**
     * Fetches the page held in page and appends it below the loaded rows. The footer calls it
     * after raising page, and the retry action calls it with page unchanged.
     */
    private void getMoreData() {
        dBase.child(user.getId()).page(page).setOnSingleValueListener(new DBase.OnValueEventListener() {
            @Override
            public void onDataChange(DataSnap snapshot) {
                int start = list.size();
                if (snapshot != null) {
                    for (DataSnap ds : snapshot.getChildren()) {
                        try {
                            list.add(
                                    new ModelStat(
                                            new Date((long) ds.getValue().get("date")),
                                            (int) ds.getValue().get("id"),
                                            ds.getValue().get("type") + "",
                                            ds.getValue().get("numero") + "",
                                            (int) ds.getValue().get("montant"),
                                            ds.getValue().get("titre_groupe")+""
                                    )
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This count uses list.size() - start, which leaves out the footer. Example
                    // with total 25: after 20 rows plus the footer, 5 more arrive, so positions 20
                    // to 24 are inserted. getItemCount then equals the list size of 25, so
                    // position 25 is removed.
                    adapter.notifyItemRangeInserted(start, list.size() - start);
                    // the footer row goes once every row is loaded
                    if (adapter.getItemCount() == list.size())
                        adapter.notifyItemRemoved(list.size());
                } else {
                    // With no snapshot, start equals the list size, so an empty range is reported.
                    adapter.notifyItemRangeInserted(start, list.size() - start);
                }
            }

            @Override
            public void onCancel(String databaseError) {
                // setErreur makes the footer show its retry row and stops it from asking for more
                // until the retry action clears the flag.
                adapter.setErreur(true);
            }
        });
    }

}
