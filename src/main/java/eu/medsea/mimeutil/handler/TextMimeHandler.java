package eu.medsea.mimeutil.handler;

import eu.medsea.mimeutil.TextMimeType;

/**
 * Returns whether the text was examined; the MIME type passed in may change how the handler reads
 * the text.
 */
public interface TextMimeHandler {
    
    /**
     * Examines the given text.
     * 
     * @param mimeType The MIME type to use in examining the text. This
     * can be used by the handler to change the way that it handles the data.
     * @param text The text to inspect.
     * @return whether or not the inspector has examined the given text
     */
    boolean handle(TextMimeType mimeType, String text);
    
}
