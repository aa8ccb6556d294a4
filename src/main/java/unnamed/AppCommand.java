package unnamed;

/**
 * Soft-key command, compared by reference. The id defaults to 0.
 */
public final class AppCommand {
    public String label = null;
    public int id;
    /** Width of the soft-key button as last drawn, for touch hit tests. */
    public int width;

    /**
     * Only the caption is set here; id and width keep their default of 0 until assigned.
     */
    public AppCommand(String caption) {
        this.label = caption;
    }
}
