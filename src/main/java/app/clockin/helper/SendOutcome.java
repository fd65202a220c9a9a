/*
 * Immutable pair of a success flag and an optional error text, with value equality. Note that the
 * constructor takes error first and success second. equals compares both fields and treats two
 * null errors as equal.
 */
package app.clockin.helper;

/**
 * 发送结果
 */
public final class SendOutcome {
    public final boolean success;
    public final String error;

    public SendOutcome(String error, boolean success) {
        this.success = success;
        this.error = error;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SendOutcome)) return false;
        SendOutcome other = (SendOutcome) obj;
        if (this.success != other.success) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.error, other.error);
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode(true) is 1231, so a success with a null error hashes to 1231 × 31 =
        // 38161.
        int result = Boolean.hashCode(this.success) * 31;
        int errorHash = this.error == null ? 0 : this.error.hashCode();
        return result + errorHash;
    }

    @Override
    public String toString() {
        return "SendResult(isSuccess=" + this.success + ", error=" + this.error + ")";
    }
}
