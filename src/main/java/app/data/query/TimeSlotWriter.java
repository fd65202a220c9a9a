/*
 * Runs one of four writes selected by kind inside the c()/o()/j() sequence of a database taken
 * from the holder. Kind 0 and the default branch pass the entity to a DatabaseProvider's p() with
 * a statement from a(), return the long from statement.b(), and hand the statement back through
 * n(). Kinds 1 and 2 pass a TimeSlot to q() on a DaoProvider and return H1.h_2.a. Kinds 0 to 2
 * expect a ResourceHolder and a TimeSlot; every other kind expects a FragmentStore and a
 * TriggerLog.
 */
package app.data.query;

import com.zentalin.dingdinghelper.data.AppDatabase_Impl;
import com.zentalin.dingdinghelper.data.entity.TimeSlot;
import com.zentalin.dingdinghelper.data.entity.TriggerLog;

import java.util.concurrent.Callable;

import adapter.DaoProvider;
import adapter.DatabaseProvider;

import p0.u_2;

import u0.j;

public final class TimeSlotWriter implements Callable<Object> {
    public final int kind;

    /**
     * Typed as Object because its class depends on kind; a mismatch throws ClassCastException when
     * call() casts it, before c() is reached.
     */
    public final Object holder;
    public final Object entity;

    public TimeSlotWriter(int kind, Object holder, Object entity) {
        this.kind = kind;
        this.holder = holder;
        this.entity = entity;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0: {
                u_2 db = (AppDatabase_Impl) ((ResourceHolder) this.holder).primary;
                // c() precedes the try, so j() runs only once c() has returned; if any later step
                // throws, o() is skipped but j() still runs.
                db.c();
                try {
                    DatabaseProvider dao = (DatabaseProvider) ((ResourceHolder) this.holder).secondary;
                    TimeSlot entity = (TimeSlot) this.entity;
                    // The statement is taken and handed back entirely inside the c()/j() pair, and
                    // n() runs before o(), which is the reverse of the nesting in
                    // TimeSlotEnabledUpdate.
                    j statement = dao.a();
                    long insertId;
                    try {
                        dao.p(statement, entity);
                        insertId = statement.b();
                    } finally {
                        dao.n(statement);
                    }
                    db.o();
                    // insertId is boxed to a Long, so this kind returns a Long while kinds 1 and 2
                    // return H1.h_2.a.
                    return insertId;
                } finally {
                    db.j();
                }
            }
            case 1: {
                u_2 db = (AppDatabase_Impl) ((ResourceHolder) this.holder).primary;
                db.c();
                try {
                    // Cases 1 and 2 differ only in which holder field supplies the DaoProvider:
                    // tertiary here, quaternary in case 2.
                    DaoProvider dao = (DaoProvider) ((ResourceHolder) this.holder).tertiary;
                    TimeSlot slot = (TimeSlot) this.entity;
                    dao.q(slot);
                    db.o();
                    return H1.h_2.a;
                } finally {
                    db.j();
                }
            }
            case 2: {
                u_2 db = (AppDatabase_Impl) ((ResourceHolder) this.holder).primary;
                db.c();
                try {
                    DaoProvider dao = (DaoProvider) ((ResourceHolder) this.holder).quaternary;
                    TimeSlot slot = (TimeSlot) this.entity;
                    dao.q(slot);
                    db.o();
                    return H1.h_2.a;
                } finally {
                    db.j();
                }
            }
            default: {
                // Every kind other than 0, 1 and 2 lands here and reads the FragmentStore fields
                // added and active in place of primary and secondary.
                u_2 db = (AppDatabase_Impl) ((FragmentStore) this.holder).added;
                db.c();
                try {
                    DatabaseProvider dao = (DatabaseProvider) ((FragmentStore) this.holder).active;
                    TriggerLog log = (TriggerLog) this.entity;
                    j statement = dao.a();
                    long insertId;
                    try {
                        dao.p(statement, log);
                        insertId = statement.b();
                    } finally {
                        dao.n(statement);
                    }
                    db.o();
                    return insertId;
                } finally {
                    db.j();
                }
            }
        }
    }
}
