/*
 * Writes the string given at construction under SettingsStore.serverChanKeyPref by calling a on
 * the preferences object attached by create.
 */
package app.settings;

/** Preference edit that stores the Server Chan key. */
public final class SetServerChanKey extends M1.j implements S1.p_2 {
  public Object preferences;
  public final String value;

  public SetServerChanKey(String value, K1.e_2 completion) {
    super(2, completion);
    this.value = value;
  }

  /**
   * Keeps value and attaches preferences to a new instance, so this one stays unchanged and
   * reusable.
   */
  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    SetServerChanKey next = new SetServerChanKey(value, completion);
    next.preferences = preferences;
    return next;
  }

  @Override public final Object invoke(Object preferences, Object completion) {
    return ((SetServerChanKey) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  /**
   * Uses $result only by passing it to C0.B_2.U.
   */
  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.serverChanKeyPref, value);
    return H1.h_2.a;
  }
}
