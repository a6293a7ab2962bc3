package media;

/**
 * Image types the picker can list, each with the MIME type MediaStore stores for it.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    WEBP("image/webp");

    public final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
