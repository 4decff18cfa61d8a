/*
 * The library's builder also takes footer and state-row layouts; this one sets only item and
 * header layouts.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Stand-in for the sectioned RecyclerView adapter library (not served): the layouts of a
 * section's header and item rows.
 */
public final class SectionParameters {
    final Integer itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
