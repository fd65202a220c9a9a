/*
 * Holds one release's metadata, compared by value. isNewer splits both that release's versionName
 * and the fixed version "2.7.1" into number lists with parseVersionParts. It then compares them
 * position by position. hashCode and isNewer dereference the string fields directly, so they throw
 * when those fields are null, while equals compares null-safely.
 */
package app.clockin.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
        // The installed version is the literal "2.7.1" and is not read from the package.
        ArrayList<Integer> currentParts = parseVersionParts("2.7.1");
        ArrayList<Integer> newParts = parseVersionParts(this.versionName);
        int minSize = Math.min(currentParts.size(), newParts.size());
        // Examples: "2.10" gives [2, 10], and 10 > 7 at index 1, so it is newer. "2.7.1-beta"
        // gives [2, 7] because "1-beta" is dropped, and it is not newer.
        for (int i = 0; i < minSize; i++) {
            if (newParts.get(i) > currentParts.get(i)) return true;
            if (newParts.get(i) < currentParts.get(i)) return false;
        }
        return newParts.size() > currentParts.size();
    }

    /**
     * Only a lowercase leading "v" is stripped. For example, "v2.10.3" becomes [2, 10, 3]. Parts
     * for which StringsKt.toIntOrNull returns null are dropped, so later parts move up one
     * position.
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
        // Plain, case-sensitive split on ".". Empty pieces are kept here and dropped by
        // toIntOrNull later. For example, "2..7" yields "2", "", "7".
        int index = StringsKt.indexOf(stripped, delimiter, 0, false);
        if (index != -1) {
            ArrayList<String> pieces = new ArrayList<>(10);
            int start = 0;
            do {
                pieces.add(stripped.subSequence(start, index).toString());
                // Moves past the delimiter so the next search starts after it.
                start = delimiter.length() + index;
                index = StringsKt.indexOf(stripped, delimiter, start, false);
            } while (index != -1);
            // The tail after the last dot is always added, even when it is empty, as with a
            // trailing dot.
            pieces.add(stripped.subSequence(start, stripped.length()).toString());
            parts = pieces;
        } else {
            // Without any dot, the whole string is the single part. For example, "3" gives [3].
            parts = Collections.singletonList(stripped.toString());
        }

        ArrayList<Integer> result = new ArrayList<>();
        for (String part : parts) {
            // toIntOrNull also returns null for values outside the int range, so such parts vanish
            // like any other non-number.
            Integer num = StringsKt.toIntOrNull(part);
            if (num != null) result.add(num);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UpdateInfo)) return false;
        UpdateInfo other = (UpdateInfo) obj;
        if (!Intrinsics.areEqual(this.versionName, other.versionName)) return false;
        if (this.versionCode != other.versionCode) return false;
        if (!Intrinsics.areEqual(this.releaseNotes, other.releaseNotes)) return false;
        if (!Intrinsics.areEqual(this.downloadUrl, other.downloadUrl)) return false;
        return this.fileSize == other.fileSize;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain over all five fields, in the same order equals compares
        // them.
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
