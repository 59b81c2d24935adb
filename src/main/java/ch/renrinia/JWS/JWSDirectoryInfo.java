package ch.renrinia.JWS;

import java.util.Date;

/**
 * Holder for one directory's metadata; an id left unset stays -1, and the name and dates left
 * unset stay null.
 */
public class JWSDirectoryInfo {

    private int id = -1;
    private String name = null;
    private Date created = null;
    private Date modified = null;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }

    public void setId(int directoryId) {
        id = directoryId;
    }

    public void setName(String dirname) {
        name = dirname;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
