/*
 * Runs f() on a statement taken from the FragmentStore's savedState DAO, with no h() calls before
 * it, inside the c()/o()/j() sequence of the store's added database, and returns H1.h_2.a.
 */
package app.data.query;

import com.zentalin.dingdinghelper.data.AppDatabase_Impl;

import java.util.concurrent.Callable;

import adapter.DaoFactory;

import p0.u_2;
import p0.x_2;

import u0.j;

public final class TriggerLogDeleteAll implements Callable<Object> {
    public final FragmentStore holder;

    public TriggerLogDeleteAll(FragmentStore fragmentStore) {
        this.holder = fragmentStore;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        x_2 provider = (DaoFactory) holder.savedState;
        u_2 db = (AppDatabase_Impl) holder.added;
        j statement = provider.a();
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
            // n() runs after j(), and also when c() or f() throws.
            provider.n(statement);
        }
    }
}
