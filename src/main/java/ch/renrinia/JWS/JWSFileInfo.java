/*
 * Mutable holder for one stored file's metadata, filled through setters and read through getters.
 * Until set, id and oid are -1, the strings and dates are null, size is 0 and the comment flag is
 * false.
 */
package ch.renrinia.JWS;

import java.util.Date;

public class JWSFileInfo {

    private int id = -1;
    private String name = null;
    private String type = null;
    /**
     * Held as an int, so values above Integer.MAX_VALUE cannot be stored.
     */
    private int size;
    private Date created = null;
    private Date modified = null;
    /**
     * Kept apart from id, and no relation between the two is enforced here.
     */
    private int oid = -1;
    private boolean hascomment = false;

    public Date getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public int getOID() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Date getModified() {
        return modified;
    }

    public int getSize() {
        return size;
    }

    /**
     * Only a flag with no text; getFileComment(int) in JWebStorageInterface is the call that
     * returns comment text.
     */
    public boolean getHasComment() {
        return hascomment;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setId(int fileId) {
        id = fileId;
    }

    public void setOID(int file_oid) {
        oid = file_oid;
    }

    public void setName(String filename) {
        name = filename;
    }

    public void setType(String filetype) {
        type = filetype;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setHasComment(boolean hascomment) {
        this.hascomment = hascomment;
    }
}
