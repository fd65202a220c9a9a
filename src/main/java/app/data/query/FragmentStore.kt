/*
 * Keeps four untyped slots whose contents depend on which constructor ran, and each group of
 * methods casts those slots back to the types it expects. The integer constructor's non-4 branch
 * makes an added list, a map of state managers keyed by a "who" string, and a saved-state map,
 * which the add, find, activate, deactivate and saved-state methods work on. The scope constructor
 * instead puts an unlimited channel and a counter in the slots; enqueueAction feeds the channel
 * and starts one coroutine at a time to drain it. Calling a method whose casts don't match the
 * constructor used fails with ClassCastException.
 */
package app.data.query

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import com.zentalin.dingdinghelper.data.AppDatabase_Impl
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch

class FragmentStore private constructor(
    var firstParam: Any? = null,
    var secondParam: Any? = null,
    var thirdParam: Any? = null,
    var fourthParam: Any? = null
) {

    /**
     * Registers a handler built from invoker and this on the scope's Job; a scope with no Job gets
     * no handler.
     */
    constructor(scope: CoroutineScope, invoker: C0.l_2, actor: Z.o_2) : this() {
        firstParam = scope
        secondParam = actor
        // Unlimited capacity means trySend can fail only when the channel is closed, never for
        // lack of space.
        thirdParam = Channel<Z.m_2>(Channel.UNLIMITED)
        // Counts actions sent but not yet handled; zero means no drain coroutine is running.
        fourthParam = AtomicInteger(0)
        scope.coroutineContext[Job]?.invokeOnCompletion(Z.i(invoker, this))
    }

    /**
     * The else branch leaves fourthParam null.
     */
    constructor(kind: Int) : this() {
        when (kind) {
            4 -> {
                firstParam = s.b_2<Any, Any>()
                secondParam = SparseArray<Any>()
                thirdParam = s.e_2<Any>()
                fourthParam = s.b_2<Any, Any>()
            }

            else -> {
                firstParam = ArrayList<h0.r_2?>()
                secondParam = HashMap<String?, h0.N_2?>()
                thirdParam = HashMap<String?, Bundle?>()
            }
        }
    }

    constructor(context: Context, provider: L0.f_2) : this() {
        firstParam = J0.a_2(
            context.applicationContext,
            provider,
            0
        )
        secondParam = J0.a_2(
            context.applicationContext,
            provider,
            1
        )
        val applicationContext = context.applicationContext
        // read only for its side effect; the value is not used
        J0.i.a
        thirdParam = J0.h_2(applicationContext, provider)
        fourthParam = J0.a_2(context.applicationContext, provider, 2)
    }

    constructor(db: AppDatabase_Impl) : this() {
        firstParam = db
        secondParam = L0.a_2(db, 8)
        thirdParam = L0.e_2(db, 21)
        fourthParam = L0.e_2(db, 22)
    }

    /**
     * Each getter casts its slot on every access; channel and savedStateMap both read thirdParam,
     * so only one of them is usable on a given instance.
     */
    private val fragments: ArrayList<h0.r_2?>
        get() = firstParam as ArrayList<h0.r_2?>

    private val activeFragmentMap: HashMap<String?, h0.N_2?>
        get() = secondParam as HashMap<String?, h0.N_2?>
    private val savedStateMap: HashMap<String?, Bundle?>
        get() = thirdParam as HashMap<String?, Bundle?>
    private val channel: Channel<Z.m_2>
        get() = thirdParam as Channel<Z.m_2>
    private val activeCount: AtomicInteger
        get() = fourthParam as AtomicInteger

    /**
     * Deactivated entries stay in the map with a null value, so they are skipped here.
     */
    fun getActiveFragmentStates(): ArrayList<h0.N_2> {
        val active: ArrayList<h0.N_2> = ArrayList()
        for (f in activeFragmentMap.values) {
            if (f != null) {
                active.add(f)
            }
        }
        return active
    }

    /**
     * Unlike getActiveFragmentStates, null entries add null, so the result's size always equals
     * the map's size.
     */
    fun getActiveFragments(): ArrayList<h0.r_2?> {
        val active: ArrayList<h0.r_2?> = ArrayList()
        for (f: h0.N_2? in activeFragmentMap.values) {
            active.add(f?.c)
        }
        return active
    }

    /**
     * Throws IllegalStateException for a duplicate, otherwise appends under the list's lock and
     * then sets the fragment's k flag.
     */
    fun addFragment(fragment: h0.r_2?) {
        if (fragments.contains(fragment)) {
            throw IllegalStateException("Fragment already added: $fragment")
        }
        synchronized(fragments) { fragments.add(fragment) }
        fragment!!.k = true
    }

    /**
     * Returns null both for an unknown who and for one that makeInactive has cleared.
     */
    fun findActiveFragment(who: String?): h0.r_2? {
        val fsm: h0.N_2? = activeFragmentMap[who]
        return fsm?.c
    }

    /**
     * Depth-first search: each non-null manager's fragment is matched on e, else its nested store
     * at f.t.c is searched, and the first hit in map order is returned.
     */
    fun findFragmentByWho(who: String?): h0.r_2? {
        for (fsm: h0.N_2? in activeFragmentMap.values) {
            if (fsm != null) {
                val f: h0.r_2 = fsm.c
                // who!! throws when who is null and the map has any non-null entry.
                if (who!! != f.e) {
                    val result: h0.r_2? = f.t.c
                        .findFragmentByWho(who)
                    if (result != null) {
                        return result
                    }
                } else {
                    return f
                }
            }
        }
        return null
    }

    /**
     * Returns a copy taken under the lock so callers can iterate without holding it; an empty list
     * gives the shared immutable empty list.
     */
    fun getAddedFragments(): List<h0.r_2?> {
        if (fragments.isEmpty()) {
            return Collections.emptyList<h0.r_2?>()
        }
        synchronized(fragments) { return ArrayList(fragments) }
    }

    /**
     * The first manager for a who wins: a second one for the same who is ignored, unless the entry
     * was nulled by makeInactive, in which case it is replaced.
     */
    fun makeActive(fragmentStateManager: h0.N_2) {
        val f: h0.r_2 = fragmentStateManager.c
        val who = f.e
        if (activeFragmentMap[who] != null) {
            return
        }
        activeFragmentMap[f.e] = fragmentStateManager
        if (h0.G_2.E(2)) {
            f.toString()
        }
    }

    /**
     * Clears the entry only if it is this exact instance, so a newer manager registered under the
     * same who survives; the key stays with a null value.
     */
    fun makeInactive(fragmentStateManager: h0.N_2) {
        val f: h0.r_2 = fragmentStateManager.c
        if (f.A) {
            (fourthParam as h0.J_2)
                .e(f)
        }
        if (activeFragmentMap[f.e] === fragmentStateManager) {
            val removed: h0.N_2? = activeFragmentMap.put(f.e, null)
            if (removed != null && h0.G_2.E(2)) {
                f.toString()
            }
        }
    }
    /**
     * A closed channel rethrows its close cause, or a ClosedSendChannelException if it closed
     * normally.
     */
    fun enqueueAction(action: Z.m_2) {
        val channelResult = channel.trySend(action)

        if (channelResult.isClosed) {
            throw channelResult.exceptionOrNull()
                ?: ClosedSendChannelException("Channel was closed normally")
        }
        check(channelResult.isSuccess)
        // Only the send that moves the counter from 0 launches a drain; for three quick sends the
        // counter goes 0→1 (launch), 1→2, 2→3, and the coroutine handles three actions in send
        // order, decrementing 3→2→1→0 before it exits.
        if (activeCount
                .getAndIncrement() == 0
        ) {
            (firstParam as CoroutineScope).launch {
                // hand queued actions to the consumer until none remain
                do {
                    (secondParam as suspend (Z.m_2) -> Unit)(channel.receive())
                } while (activeCount.decrementAndGet() != 0)
            }
        }
    }

    /**
     * A null bundle removes the entry; either way the previous bundle for who, or null, is
     * returned.
     */
    fun putSavedState(who: String?, bundle: Bundle?): Bundle? {
        return if (bundle != null) {
            savedStateMap.put(who, bundle)
        } else {
            savedStateMap.remove(who)
        }
    }
}
