/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter, which no package registry serves.
 * Own code, written from what this project calls; not the library's source.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Layouts of a Section: one for its items and an optional one (0 = none) for its header.
 */
public class SectionParameters {
    public final int itemResourceId;
    public final int headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemResourceId;
        private int headerResourceId;

        public Builder itemResourceId(int id) {
            itemResourceId = id;
            return this;
        }

        public Builder headerResourceId(int id) {
            headerResourceId = id;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
