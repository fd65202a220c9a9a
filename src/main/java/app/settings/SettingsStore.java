package app.settings;

import android.content.Context;

public final class SettingsStore {
    /**
     * Every data-store lookup in this class goes through this context.
     */
    public final Context context;

    /**
     * Being volatile, a store written to instance by one thread is seen by every thread that reads
     * it afterwards.
     */
    public static volatile SettingsStore instance;

    // 设置下次触发时间的suspend函数
    public final Object setNextTriggerTime(long value, M1.c_2 completion) {
        // A fresh SetNextTriggerTime is built on every call, carrying the value and a null
        // completion.
        Object result = L0.d_2.p(DataStores.getDataStore(this.context), new SetNextTriggerTime(value, null), completion);
        // The suspend marker must be handed back unchanged so the caller suspends too; any
        // completed result is replaced by H1.h_2.a.
        if (result == L1.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return H1.h_2.a;
    }

    // 预定义的各种key
    public static final m1.e_2 defaultSize = new m1.e_2(28);
    /**
     * These strings are the names values are saved under; renaming one leaves values saved under
     * the old name out of reach of this constant.
     */
    public static final c0.d_2 enabledKey = new c0.d_2("enabled");
    public static final c0.d_2 nextTriggerTimeKey = new c0.d_2("next_trigger_time");
    public static final c0.d_2 nextTriggerSlotIdKey = new c0.d_2("next_trigger_slot_id");
    public static final c0.d_2 shownPermissionGuideKey = new c0.d_2("shown_permission_guide");
    public static final c0.d_2 isPerformingSetupKey = new c0.d_2("is_performing_setup");
    public static final c0.d_2 logRetentionDaysKey = new c0.d_2("log_retention_days");

    // 邮箱相关的key
    public static final c0.d_2 emailHostKey = new c0.d_2("email_host");
    public static final c0.d_2 emailPortKey = new c0.d_2("email_port");
    public static final c0.d_2 emailUsernameKey = new c0.d_2("email_username");
    public static final c0.d_2 emailPasswordKey = new c0.d_2("email_password");
    public static final c0.d_2 emailToKey = new c0.d_2("email_to");
    public static final c0.d_2 emailEnabledKey = new c0.d_2("email_enabled");

    // Server Chan相关的key
    public static final c0.d_2 serverChanKeyPref = new c0.d_2("server_chan_key");
    public static final c0.d_2 serverChanEnabledKey = new c0.d_2("server_chan_enabled");

    // 新用户设置相关的key
    public static final c0.d_2 guideAutoStartShownKey = new c0.d_2("guide_auto_start_shown");
    public static final c0.d_2 acceptedPrivacyPolicyKey = new c0.d_2("accepted_privacy_policy");
    public static final c0.d_2 skippedVersionKey = new c0.d_2("skipped_version");

    // 各个Slot的数据流
    public final Z.s_2 slotStore9;
    public final Z.s_2 slotStore10;
    public final Z.s_2 slotStore11;
    public final Z.s_2 slotStore12;
    public final Z.s_2 slotStore13;
    public final Z.s_2 slotStore14;
    public final Z.s_2 slotStore15;
    public final Z.s_2 slotStore16;
    public final Z.s_2 slotStore1;
    public final Z.s_2 slotStore2;
    public final Z.s_2 slotStore3;
    public final Z.s_2 slotStore4;
    public final Z.s_2 slotStore5;
    public final Z.s_2 slotStore6;
    public final Z.s_2 slotStore7;

    public SettingsStore(Context context) {
        this.context = context;

        // Each slot casts the store's b to Z.F_2 and takes its c; any other type for b throws
        // ClassCastException here. Fields are filled 9 to 16, then 1 to 7, so each number passed
        // must match its field name.
        Z.F_2 store9 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore9 = new Z.s_2(9, store9.c);
        Z.F_2 store10 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore10 = new Z.s_2(10, store10.c);
        DataStores.getDataStore(context);
        Z.F_2 store11 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore11 = new Z.s_2(11, store11.c);
        Z.F_2 store12 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore12 = new Z.s_2(12, store12.c);
        Z.F_2 store13 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore13 = new Z.s_2(13, store13.c);
        Z.F_2 store14 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore14 = new Z.s_2(14, store14.c);
        Z.F_2 store15 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore15 = new Z.s_2(15, store15.c);
        Z.F_2 store16 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore16 = new Z.s_2(16, store16.c);
        Z.F_2 store1 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore1 = new Z.s_2(1, store1.c);
        Z.F_2 store2 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore2 = new Z.s_2(2, store2.c);
        Z.F_2 store3 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore3 = new Z.s_2(3, store3.c);
        Z.F_2 store4 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore4 = new Z.s_2(4, store4.c);
        Z.F_2 store5 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore5 = new Z.s_2(5, store5.c);
        Z.F_2 store6 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore6 = new Z.s_2(6, store6.c);
        Z.F_2 store7 = (Z.F_2) DataStores.getDataStore(context).b;
        slotStore7 = new Z.s_2(7, store7.c);
        Z.F_2 store8 = (Z.F_2) DataStores.getDataStore(context).b;
        new Z.s_2(8, store8.c);
    }
}
