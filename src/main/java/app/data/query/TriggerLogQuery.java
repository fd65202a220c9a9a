/*
 * Reads trigger log data from the FragmentStore's added database, with kind choosing the result.
 * Kinds 0 and 1 return column 0 of the first row as an Integer, or 0 when there are no rows. Kinds
 * 2, 3 and every other value return a list of TriggerLog built from every row. Each branch opens a
 * Cursor through m(query) and closes it in finally, but only kinds 0 and 1 also call query.j()
 * there, and finalize() does so for kinds 2 to 4.
 */
package app.data.query;

import android.database.Cursor;

import com.zentalin.dingdinghelper.data.AppDatabase_Impl;
import com.zentalin.dingdinghelper.data.entity.TriggerLog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import p0.v_2;

public final class TriggerLogQuery implements Callable<Object> {
    /**
     * Kinds 0 and 1 run the same code, as do kinds 2, 3 and the default branch, so the result for
     * a given kind depends on the query the object was built with.
     */
    public final int kind;
    public final FragmentStore holder;
    /**
     * Executed on every call(); for kinds 0 and 1, j() follows in finally on each call.
     */
    public final v_2 query;

    public TriggerLogQuery(FragmentStore holder, v_2 query, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.query = query;
    }

    // Kinds 2 to 4 do not release their query in call(), so it is released here.
    @Override // java.lang.Object
    public void finalize() throws Throwable {
        // Kinds outside 2 to 4, including 0 and 1, go straight to super.finalize().
        switch (kind) {
            case 2: query.j(); break;
            case 3: query.j(); break;
            case 4: query.j(); break;
            default: super.finalize(); break;
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (kind) {
            case 0: {
                Cursor _cursor = ((AppDatabase_Impl) holder.added).m(query);
                try {
                    Integer _result;
                    // moveToFirst() returns false on an empty cursor, and 0 is returned in that
                    // case; when rows are present, only column 0 of the first row is read.
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // query.j() runs after close() on both the normal and the exception path.
                    query.j();
                }
            }
            // Runs the same code as case 0, including the j() call in finally.
            case 1: {
                Cursor _cursor = ((AppDatabase_Impl) holder.added).m(query);
                try {
                    Integer _result;
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    query.j();
                }
            }
            case 2: {
                Cursor cursor = ((AppDatabase_Impl) holder.added).m(query);
                try {
                    // The five indices are looked up once and reused for every row, feeding the
                    // TriggerLog constructor in the order id, time slot id, trigger time, status,
                    // message.
                    int idIdx = a.a_2.D(cursor, "id");
                    int tsIdx = a.a_2.D(cursor, "timeSlotId");
                    int timeIdx = a.a_2.D(cursor, "triggerTime");
                    int statusIdx = a.a_2.D(cursor, "status");
                    int msgIdx = a.a_2.D(cursor, "message");
                    // The list is presized to the row count, so a query with no rows returns an
                    // empty list, not null.
                    ArrayList<TriggerLog> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new TriggerLog(
                                cursor.getLong(idIdx),
                                cursor.getLong(tsIdx),
                                cursor.getLong(timeIdx),
                                cursor.getInt(statusIdx),
                                cursor.getString(msgIdx)
                        ));
                    }
                    return result;
                } finally {
                    // Only the cursor is closed here; for this kind, query.j() is left to
                    // finalize().
                    cursor.close();
                }
            }
            // Identical to case 2, with query.j() likewise left to finalize().
            case 3: {
                Cursor cursor = ((AppDatabase_Impl) holder.added).m(query);
                try {
                    int idIdx = a.a_2.D(cursor, "id");
                    int tsIdx = a.a_2.D(cursor, "timeSlotId");
                    int timeIdx = a.a_2.D(cursor, "triggerTime");
                    int statusIdx = a.a_2.D(cursor, "status");
                    int msgIdx = a.a_2.D(cursor, "message");
                    ArrayList<TriggerLog> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new TriggerLog(
                                cursor.getLong(idIdx),
                                cursor.getLong(tsIdx),
                                cursor.getLong(timeIdx),
                                cursor.getInt(statusIdx),
                                cursor.getString(msgIdx)
                        ));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
            // Reached by kind 4 and any value not matched above; the mapping matches case 2, and
            // finally closes only the cursor.
            default: {
                Cursor cursor = ((AppDatabase_Impl) holder.added).m(query);
                try {
                    int idIdx = a.a_2.D(cursor, "id");
                    int tsIdx = a.a_2.D(cursor, "timeSlotId");
                    int timeIdx = a.a_2.D(cursor, "triggerTime");
                    int statusIdx = a.a_2.D(cursor, "status");
                    int msgIdx = a.a_2.D(cursor, "message");
                    ArrayList<TriggerLog> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new TriggerLog(
                                cursor.getLong(idIdx),
                                cursor.getLong(tsIdx),
                                cursor.getLong(timeIdx),
                                cursor.getInt(statusIdx),
                                cursor.getString(msgIdx)
                        ));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        }
    }
}
