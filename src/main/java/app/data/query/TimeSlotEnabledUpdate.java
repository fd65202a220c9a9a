/*
 * Runs one statement from the holder's cache DAO inside the c()/o()/j() sequence of the holder's
 * primary database and returns H1.h_2.a. The flag and id are passed to the statement through h()
 * before the try, and once the try is entered n() hands the statement back even if c(), f() or j()
 * throws.
 */
package app.data.query;

import com.zentalin.dingdinghelper.data.AppDatabase_Impl;

import java.util.concurrent.Callable;

import adapter.DaoFactory;

import p0.u_2;
import p0.x_2;

import u0.j;

public final class TimeSlotEnabledUpdate implements Callable<Object> {
    public final boolean isEnabled;
    public final long id;
    public final ResourceHolder holder;

    public TimeSlotEnabledUpdate(ResourceHolder resourceHolder, boolean isEnabled, long id) {
        this.holder = resourceHolder;
        this.isEnabled = isEnabled;
        this.id = id;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        x_2 provider = (DaoFactory) this.holder.cache;
        u_2 db = (AppDatabase_Impl) this.holder.primary;
        j statement = provider.a();
        // true becomes 1 and false becomes 0, so an enabled call with id 7 makes the calls h(1, 1)
        // then h(7, 2).
        statement.h(this.isEnabled ? 1 : 0, 1);
        statement.h(this.id, 2);
        try {
            db.c();
            try {
                statement.f();
                db.o();
                return H1.h_2.a;
            } finally {
                db.j();
            }
        } finally {
            provider.n(statement);
        }
    }
}
