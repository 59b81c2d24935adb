/*
 * Checks which icon MimeIcons picks for a MIME type by comparing only the file name after the last
 * slash of the returned URL's path.
 */
package Misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MimeIconsTest {

    private final MimeIcons icons = new MimeIcons();

    private String icon(String mimetype) {
        String path = icons.getMimeIconURL(mimetype).getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Test
    public void mapsHtmlBeforeOtherTextAndFallsBackToUnknown() {
        // Surrounding spaces and upper case still match HTML, while null, blank and unmatched
        // types such as application/pdf all get the executable icon.
        assertEquals("text-html.png", icon(" Text/HTML "));
        assertEquals("text-x-generic.png", icon("text/plain"));
        assertEquals("image-x-generic.png", icon("image/png"));
        assertEquals("audio-x-generic.png", icon("audio/mpeg"));
        assertEquals("video-x-generic.png", icon("video/mp4"));
        assertEquals("application-x-executable.png", icon("application/pdf"));
        assertEquals("application-x-executable.png", icon(null));
        assertEquals("application-x-executable.png", icon("   "));
    }
}
