/*
 * Follows the same call sequence as TriggerLogDeleteAll, but takes the statement from the store's
 * counter field and passes the id to it with h() before f() runs; the result is H1.h_2.a.
 */
package app.data.query;

import com.zentalin.dingdinghelper.data.AppDatabase_Impl;

import java.util.concurrent.Callable;

import adapter.DaoFactory;

import p0.u_2;
import p0.x_2;

import u0.j;

public final class TriggerLogDeleteById implements Callable<Object> {
    public final long id;
    public final FragmentStore holder;

    public TriggerLogDeleteById(FragmentStore fragmentStore, long id) {
        this.holder = fragmentStore;
        this.id = id;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        x_2 provider = (DaoFactory) this.holder.counter;
        u_2 db = (AppDatabase_Impl) this.holder.added;
        j statement = provider.a();
        // h() runs before the try block, outside the reach of the finally that calls n().
        statement.h(this.id, 1);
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
