package Misc;

import ch.renrinia.JWS.JWSConnInfo;
import ch.renrinia.JWS.JWebStorageHTTP;
import ch.renrinia.JWS.JWebStorageInterface;
import ch.renrinia.JWS.JWebStoragePG;

import java.util.Arrays;
import java.util.Comparator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A class to read and store settings in the user preferences.
 *
 */
public class Settings {

    /**
     * Holds numeric keys ("1", "2", ...) whose values name child nodes; each child holds one
     * connection's fields.
     */
    private Preferences jwsRootNode;

    /**
     * Default Constructor.
     */
    public Settings() throws BackingStoreException {
	Preferences rootnode = Preferences.userRoot();
	jwsRootNode = rootnode.node("/ch/renrinia/JWebStorage");
    }

    /**
     * Store a connection to the preferences.
     */
    public void storeJWebStorage(JWebStorageInterface conn)
	    throws BackingStoreException {

	// The connection's toString is its node name, so connections with equal strings share one
	// entry.
	String subnodestr = conn.toString();

	// If the node already exists, we don't proceed here
	if (jwsRootNode.nodeExists(subnodestr)) {
	    return;
	}

	// Get an unused number from the preferences to map the entry to a
	// number.
	jwsRootNode.put(Integer.toString(freeRefNumber()), subnodestr);

	// The reference number is written before the child node is created; both are flushed together
	// at the end.
	Preferences subnode = jwsRootNode.node(subnodestr);
	JWSConnInfo conninfo = conn.getConnInfo();
	subnode.put("username", conninfo.getUname());
	subnode.put("host", conninfo.getHost());
	subnode.putInt("port", conninfo.getPort());
	subnode.put("database", conninfo.getDb());
	subnode.putBoolean("ssl", conninfo.isSsl());

	String type = "";
	if (conn instanceof JWebStoragePG) {
	    type = "pg";
	} else if (conn instanceof JWebStorageHTTP) {
	    type = "http";
	} else {
	    type = "unknown";
	}

	subnode.put("type", type);

	subnode.flush();
	jwsRootNode.flush();
    }

    public void removeJWebStorage(JWebStorageInterface conn)
	    throws BackingStoreException {

	String subnodestr = conn.toString();

	if (!jwsRootNode.nodeExists(subnodestr)) {
	    return;
	}

	// Call get keys to get the reference number entries.
	String[] keys = jwsRootNode.keys();
	// Loop these to find the right number string to remove.
	for (String key : keys) {
	    // Only the first key pointing at this node is removed.
	    if (jwsRootNode.get(key, "nothing").equals(subnodestr)) {
		jwsRootNode.remove(key);
		break;
	    }
	}

	Preferences subnode = jwsRootNode.node(subnodestr);
	subnode.removeNode();
	subnode.flush();
	jwsRootNode.flush();
    }

    /**
     * This method reads all known connections (saved in the preferences) and
     * returns them. If no connections were found, a empty array is returned.
     *
     * @return An array of JWebStorage connection objects.
     */
    public JWebStorageInterface[] getAllStoredConnections()
	    throws BackingStoreException {

	// The array has one slot per key; slots after the first dangling reference stay null.
	String[] keys = jwsRootNode.keys();
	JWebStorageInterface[] connections = new JWebStorageInterface[keys.length];
	Preferences subnode;
	int counter = 0;

	// Loop all subnodes to fill the array with data.
	for (String key : keys) {
	    if (jwsRootNode.nodeExists(jwsRootNode.get(key, "nothing"))) {
		// Missing fields fall back to defaults, e.g. port 5432 and type "pg".
		subnode = jwsRootNode.node(jwsRootNode.get(key, "nothing"));
		// Read the connection info data.
		JWSConnInfo conninfo = new JWSConnInfo(
			subnode.get("username", "noname"),
			subnode.get("host", "nohost"),
			subnode.getInt("port", 5432),
			subnode.get("database", "none"),
			subnode.getBoolean("ssl", false));
		// Get the type of connection (pg, http, ...).
		String type = subnode.get("type", "pg");
		JWebStorageInterface tmpcon;
		// Create an connection object according to the type.
		if (type.equals("pg")) {
		    tmpcon = new JWebStoragePG(conninfo);
		} else if (type.equals("http")) {
		    tmpcon = new JWebStorageHTTP(conninfo);
		} else {
		    // Any other type, including "unknown" written by storeJWebStorage, aborts the whole
		    // read.
		    throw new BackingStoreException(
			    "Unkown connection type encountered");
		}

		// Put the tmpcon into the array
		connections[counter] = tmpcon;

	    } else {
		break;
	    }
	    counter++;
	}

	return connections;

    }

    /**
     * This method reads all entries of the base node (e. g.
     * /ch/renrinia/JWebStorage/) and tries to find a free number to add a new
     * entry with this number.
     *
     * @return An integer which is still unused as an entry name in the base
     * node.
     */
    private int freeRefNumber() throws BackingStoreException {

	// Examples: no keys gives 1; a single "3" gives 1; "1" gives 2; "1","2","5" gives 3;
	// "1","2","3" gives 4.
	String[] keys = jwsRootNode.keys();

	// If we have an empty node, we return immediately
	if (keys.length == 0) {
	    return 1;
	}

	// If we have only one reference number, this is the last number
	// there can be so we have to return the next number.
	if (keys.length == 1) {
	    int no;
	    try {
		no = Integer.parseInt(keys[0]);
		if (no > 1) {
		    return 1;
		}
	    } catch (NumberFormatException ex) {
		// The only entry is not numerical.
		return 1;
	    }
	    // This happens when only one numerical entry was found. No
	    // other numbers exist for sure, so we return the next integer.
	    return no + 1;
	}

	// Now we have more then one entry. Sort the array numerically
	// (shorter number strings first) and do a linear search on the
	// entries.
	Arrays.sort(keys, new Comparator<String>() {
	    @Override
	    public int compare(String first, String second) {
		// Length first, so "9" sorts before "10", which plain string order would reverse.
		if (first.length() != second.length()) {
		    return first.length() - second.length();
		}
		return first.compareTo(second);
	    }
	});

	int i = 0;
	try {
	    for (; i < keys.length; i++) {
		// Exit the loop if we are at the end of the array and
		// no free reference number has been found.
		if (i + 1 > keys.length - 1) {
		    int retval = Integer.parseInt(keys[i]);
		    return retval + 1;
		}

		// Now we check if the difference to the next entry is
		// greater then one. If so, we return the current number
		// plus one.
		int diff = Integer.parseInt(keys[i + 1])
			- Integer.parseInt(keys[i]);
		if (diff > 1) {
		    return Integer.parseInt(keys[i]) + 1;
		}
	    }
	} catch (NumberFormatException ex) {
	    // If there are non-numerical entries in the node and we got
	    // in here, the preferences would be messed up and we will not
	    // even try to continue...
	    System.err.println("Preferences messed up! Quitting.");
	    // With two or more keys, any non-numeric key ends the program.
	    System.exit(1);
	}
	// Not reached: with two or more keys the loop always returns at the last one.
	return -1;

    }
}
