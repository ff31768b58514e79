package com.peltalor.tools.ticket;

/**
 * What a field represents
 * 
 */
public enum ParamType
{
    /**
     * Volume field
     */
    VOLUME_SPINNER(true),
    /**
     * Hidden quantity field
     */
    HIDDEN_VOLUME_SPINNER(true),

    /**
     * Spinner Price field
     */
    PRICE_SPINNER(true),
    /**
     * Clip size field
     */
    CLIP_SPINNER(true),

    /**
     * Max. Clip size field
     */
    MAX_CLIP_SPINNER(true),

    /**
     * Min. Clip size field
     */
    MIN_CLIP_SPINNER(true),
    
    LME_BACKWARDATION_CONTANGO(true),
    
    /**
     * Ticket Date field
     */
    DATE(false),
    
    /**
     * Time field
     */
    SPINNER_TIME(false),
    
    /**
     * Spinner Date field
     */
    SPINNER_DATE(false),
    /**
     * Plain number field
     */
    NUMBER(false),

    /**
     * Clip count field
     */
    CLIP_COUNT(false),

    /**
     * Text field
     */
    FREE_TEXT(false),


    /**
     * Selection widgets take natural width, not full width.
     */
    SELECTION_WIDGET(false),

    /**
     * Error field
     */
    ERROR(true);


    /**
     * The flag is named spinner but stored as full size: ERROR is true without being a spinner,
     * and the time and date spinners are false.
     */
    private ParamType(boolean spinner)
    {
        fullSizeComponent = spinner;
    }

    private boolean fullSizeComponent;

    /**
     * Return true for a full sized spinner component
     * @return True to get full width in the GUI
     */
    public boolean isFullSizeComponent()
    {
        return fullSizeComponent;
    }

}
