/*
 * Writes the recipient string given at construction under SettingsStore.emailToKey, calling a on
 * the preferences object that create attached.
 */
package app.settings;

/** Preference edit that stores the email recipient. */
public final class SetEmailTo extends M1.j implements S1.p_2 {
  public Object preferences;
  public final String value;

  public SetEmailTo(String value, K1.e_2 completion) {
    super(2, completion);
    this.value = value;
  }

  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    SetEmailTo next = new SetEmailTo(value, completion);
    next.preferences = preferences;
    return next;
  }

  /**
   * Throws ClassCastException when preferences isn't a c0.b_2 or completion isn't a K1.e_2, before
   * any write.
   */
  @Override public final Object invoke(Object preferences, Object completion) {
    return ((SetEmailTo) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.emailToKey, value);
    return H1.h_2.a;
  }
}
