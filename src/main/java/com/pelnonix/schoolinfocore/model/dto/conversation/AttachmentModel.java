package com.pelnonix.schoolinfocore.model.dto.conversation;

/**
 * A file attached to a conversation message. id is the file resource id; type is the file's MIME
 * type.
 */
public class AttachmentModel {
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Any image MIME type counts, such as image/png or image/jpeg.
     */
    public boolean isImage() {
        return type != null && type.toLowerCase().startsWith("image/");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachmentModel that = (AttachmentModel) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
