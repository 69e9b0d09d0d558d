/*
 * Swaps the RecyclerView's adapter for one that shows five unbound copies of the placeholder
 * layout, with no shimmer animation; hide() restores the adapter set earlier.
 */
package com.ethanhua.skeleton;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for the skeleton library (no registry serves it): show() puts a few placeholder rows of
 * the given layout on the RecyclerView, and hide() puts the real adapter back.
 */
public class Skeleton {
    private final RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private int layout;

    private Skeleton(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static Skeleton bind(RecyclerView recyclerView) {
        return new Skeleton(recyclerView);
    }

    public Skeleton adapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public Skeleton load(int layout) {
        this.layout = layout;
        return this;
    }

    public SkeletonScreen show() {
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        return new SkeletonScreen() {
            @Override
            public void hide() {
                recyclerView.setAdapter(adapter);
            }
        };
    }
}
