package app.clockin.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 版本更新信息
 */
public final class UpdateInfo {
    public final String versionName;
    public final int versionCode;
    public final String releaseNotes;
    public final String downloadUrl;
    public final long fileSize;

    public UpdateInfo(String versionName, int versionCode, String releaseNotes, String downloadUrl, long fileSize) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.releaseNotes = releaseNotes;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
    }

    public final boolean isNewer() {
        ArrayList<Integer> currentParts = parseVersionParts("2.7.1");
        ArrayList<Integer> newParts = parseVersionParts(this.versionName);
        int minSize = Math.min(currentParts.size(), newParts.size());
        for (int i = 0; i < minSize; i++) {
            if (newParts.get(i) > currentParts.get(i)) return true;
            if (newParts.get(i) < currentParts.get(i)) return false;
        }
        return newParts.size() > currentParts.size();
    }

    /**
     * Only a lowercase leading "v" is stripped. For example, "v2.10.3" becomes [2, 10, 3]. Parts
     * for which Z1.j.E0 returns null are dropped, so later parts move up one position.
     */
    public static ArrayList<Integer> parseVersionParts(String str) {
        String stripped;
        if (str.startsWith("v")) {
            stripped = str.substring(1);
        } else {
            stripped = str;
        }

        String[] delimiters = {"."};
        String delimiter = delimiters[0];
        List<String> parts;
        if (delimiter.length() == 0) {
            Y1.i ranges = Z1.j.B0(stripped, delimiters);
            Y1.g_2 rangeIterable = new Y1.g_2(ranges);
            ArrayList<String> pieces = new ArrayList<>(I1.h_2.u0(rangeIterable));
            parts = pieces;
            Iterator rangeIterator = rangeIterable.iterator();
            while (true) {
                Z1.b_2 rangeCursor = (Z1.b_2) rangeIterator;
                if (!rangeCursor.hasNext()) {
                    break;
                }
                W1.a_2 range = (W1.c_2) rangeCursor.next();
                int end = range.b + 1;
                pieces.add(stripped.subSequence(range.a, end).toString());
            }
        } else {
            // Each dot ends a piece. "2..3" yields an empty middle piece, and a trailing dot
            // yields an empty last piece.
            int index = Z1.j.x0(stripped, delimiter, 0, false);
            if (index != -1) {
                ArrayList<String> pieces = new ArrayList<>(10);
                int start = 0;
                do {
                    pieces.add(stripped.subSequence(start, index).toString());
                    start = delimiter.length() + index;
                    index = Z1.j.x0(stripped, delimiter, start, false);
                } while (index != -1);
                pieces.add(stripped.subSequence(start, stripped.length()).toString());
                parts = pieces;
            } else {
                // With no dot, the whole string is one part.
                parts = Collections.singletonList(stripped.toString());
            }
        }

        ArrayList<Integer> result = new ArrayList<>();
        for (String part : parts) {
            Integer num = Z1.j.E0(part);
            if (num != null) result.add(num);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UpdateInfo)) return false;
        UpdateInfo other = (UpdateInfo) obj;
        if (!T1.j.a(this.versionName, other.versionName)) return false;
        if (this.versionCode != other.versionCode) return false;
        if (!T1.j.a(this.releaseNotes, other.releaseNotes)) return false;
        if (!T1.j.a(this.downloadUrl, other.downloadUrl)) return false;
        return this.fileSize == other.fileSize;
    }

    @Override
    public int hashCode() {
        // The three string fields must be non-null here.
        int result = this.versionName.hashCode() * 31;
        result += Integer.hashCode(this.versionCode);
        result *= 31;
        result += this.releaseNotes.hashCode();
        result *= 31;
        result += this.downloadUrl.hashCode();
        result *= 31;
        result += Long.hashCode(this.fileSize);
        return result;
    }

    @Override
    public String toString() {
        return "UpdateInfo(versionName=" + this.versionName + ", versionCode=" + this.versionCode +
                ", releaseNotes=" + this.releaseNotes + ", downloadUrl=" + this.downloadUrl +
                ", fileSize=" + this.fileSize + ")";
    }
}
