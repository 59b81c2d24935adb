/*
 * Maps MIME type strings to icon image URLs that are shown beside file and directory names. The
 * constructor resolves a fixed set of classpath images once and stores them in an EnumMap keyed by
 * MimeTypeEnum. getMimeIconURL normalizes the string and then picks an entry by exact match or by
 * top-level prefix, falling back to UNKNOWN.
 */
package Misc;

import java.net.URL;
import java.util.EnumMap;

/**
 * A class to map mimetypes to Icons to show them beside the file/directory
 * names.
 *
 */
public class MimeIcons {

    /**
     * Filled only in the constructor. A value is null if its image is missing from the classpath,
     * because getResource returns null in that case.
     */
    EnumMap<MimeTypeEnum, URL> icons;

    public MimeIcons() {
	icons = new EnumMap<MimeTypeEnum, URL>(MimeTypeEnum.class);

	URL tmpurl;

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/application-x-executable.png");
	icons.put(MimeTypeEnum.APPLICATION_EXECUTABLE, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/audio-x-generic.png");
	icons.put(MimeTypeEnum.AUDIO_GENERIC, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/font-x-generic.png");
	icons.put(MimeTypeEnum.FONT_GENERIC, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/image-x-generic.png");
	icons.put(MimeTypeEnum.IMAGE_GENERIC, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/package-x-generic.png");
	icons.put(MimeTypeEnum.PACKAGE_GENERIC, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/text-html.png");
	icons.put(MimeTypeEnum.TEXT_HTML, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/text-x-generic.png");
	icons.put(MimeTypeEnum.TEXT_GENERIC, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/text-x-script.png");
	icons.put(MimeTypeEnum.TEXT_SCRIPT, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/video-x-generic.png");
	icons.put(MimeTypeEnum.VIDEO_GENERIC, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/x-office-address-book.png");
	icons.put(MimeTypeEnum.OFFICE_ADDRESS_BOOK, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/x-office-calendar.png");
	icons.put(MimeTypeEnum.OFFICE_CALENDAR, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/x-office-document.png");
	icons.put(MimeTypeEnum.OFFICE_DOCUMENT, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/x-office-drawing.png");
	icons.put(MimeTypeEnum.OFFICE_DRAWING, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/x-office-presentation.png");
	icons.put(MimeTypeEnum.OFFICE_PRESENTATION, tmpurl);

	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/x-office-spreadsheet.png");
	icons.put(MimeTypeEnum.OFFICE_SPREADSHEET, tmpurl);

	// UNKNOWN reuses the executable image, so any type that is not matched shows the same icon as
	// executables.
	tmpurl = MimeIcons.class.getResource(
		"/images/mimetypes/application-x-executable.png");
	icons.put(MimeTypeEnum.UNKNOWN, tmpurl);
    }

    /**
     * Maps a mimetype to a URL where the icon can be found.
     *
     * @param mimetype The mimetype to map to an icon.
     * @return An URL which resource is an icon matching the mimetype.
     */
    public URL getMimeIconURL(String mimetype) {
	// A null type gets the unknown icon instead of failing in trim below.
	if (mimetype == null) {
	    return icons.get(MimeTypeEnum.UNKNOWN);
	}

	// Trimming and lower-casing let " Text/HTML " match "text/html".
	mimetype = mimetype.trim().toLowerCase();

	if (mimetype.isEmpty()) {
	    return icons.get(MimeTypeEnum.UNKNOWN);
	}

	// This exact check must come before the text/ prefix test, or HTML would get the generic text
	// icon.
	if (mimetype.equals("text/html")) {
	    return icons.get(MimeTypeEnum.TEXT_HTML);
	}

	if (mimetype.startsWith("audio/")) {
	    return icons.get(MimeTypeEnum.AUDIO_GENERIC);
	}
	if (mimetype.startsWith("video/")) {
	    return icons.get(MimeTypeEnum.VIDEO_GENERIC);
	}
	if (mimetype.startsWith("text/")) {
	    return icons.get(MimeTypeEnum.TEXT_GENERIC);
	}
	if (mimetype.startsWith("image/")) {
	    return icons.get(MimeTypeEnum.IMAGE_GENERIC);
	}

	// Any other type, for example "application/pdf", falls through to the unknown icon.
	return icons.get(MimeTypeEnum.UNKNOWN);
    }
}
