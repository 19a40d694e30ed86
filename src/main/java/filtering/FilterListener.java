package filtering;

import filters.ImageFilter;

/**
 * Hands a filter to a pipeline when the pipeline runs.
 */
public class FilterListener {
    private final FilterPipeline pipeline;
    private final ImageFilter filter;

    /**
     * Creates a listener that hands filter to pipeline.
     */
    public FilterListener(FilterPipeline pipeline, ImageFilter filter) {
        this.pipeline = pipeline;
        this.filter = filter;
    }

    /** Called by the pipeline as it runs: gives it the filter. */
    void onRun() {
        // The filter is handed over when the pipeline runs, not when the listener is set.
        pipeline.filter = filter;
    }
}
