/*
 * Immutable pair of a success flag and an optional error text, compared by value. The constructor
 * takes error before success. equals checks success first, then compares errors null-safely.
 */
package app.clockin.helper;

/**
 * 发送结果
 */
public final class SendResult {
    public final boolean success;
    public final String error;

    public SendResult(String error, boolean success) {
        this.success = success;
        this.error = error;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SendResult)) return false;
        SendResult other = (SendResult) obj;
        if (this.success != other.success) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.error, other.error);
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(this.success);
        int nameHash = this.error == null ? 0 : this.error.hashCode();
        // Boolean.hashCode(false) is 1237, so a failure with a null error hashes to 1237 × 31 =
        // 38347.
        return result * 31 + nameHash;
    }

    @Override
    public String toString() {
        return "SendResult(isSuccess=" + this.success + ", error=" + this.error + ")";
    }
}
