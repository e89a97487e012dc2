package com.weldelor.videodownloader.all.video.utils.googlereg;

import java.io.Serializable;

/**
 * Defines where a group occurs in a regular expression.
 * GroupInfo have the following fields:
 * <p/>
 * <ol>
 * <li>pos  The position of the group in the regex</li>
 * <li>groupIndex  The index of the group in the regex</li>
 * </ol>
 * <p/>
 * <p>Two group info objects are considered equal if both objects
 * have the same pos and groupIndex values.</p>
 *
 */
public class GroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pos;
    private int groupIndex;

    /**
     * Construct a GroupInfo object
     *
     * @param pos        The position of the group in the regex.
     * @param groupIndex The index of the group in the regex.
     */
    public GroupInfo(int groupIndex, int pos) {
        this.groupIndex = groupIndex;
        this.pos = pos;
    }

    /**
     * The position of the group in the regex
     *
     * @return the position of the group in the regex.
     */
    public int pos() {
        return pos;
    }

    /**
     * The index of the group in the regex
     *
     * @return the index of the group in the regex.
     */
    public int groupIndex() {
        return groupIndex;
    }

    /**
     * Compare this groupinfo to another groupinfo
     *
     * @param o the object to compare with
     * @return true if both objects are equal, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof GroupInfo)) {
            return false;
        }
        GroupInfo that = (GroupInfo) o;
        if (this.pos != that.pos) {
            return false;
        }
        if (this.groupIndex != that.groupIndex) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // GroupInfo(1, 4) hashes to 1 ^ 4 = 5. Swapped values give the same hash, but equals still
        // tells them apart.
        return pos ^ groupIndex;
    }
}
