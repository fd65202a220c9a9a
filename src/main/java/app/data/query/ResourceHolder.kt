/*
 * Holds up to four values plus a cache, with kind recording which constructor filled them. Kind 0
 * wraps a database and objects derived from it, kind 1 keeps font request fields and a key string,
 * kind 2 keeps factories for building a view model lazily, and kinds 3 and 4 keep view references.
 * getViewModel works only for kind 2, and toString formats only kind 1.
 */
package app.data.query

import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.T_2
import androidx.lifecycle.W_2
import androidx.lifecycle.Y_2
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.zentalin.dingdinghelper.data.AppDatabase_Impl

class ResourceHolder private constructor(
    val kind: Int,
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val quaternary: Any?,
    var cache: Any? = null
) {

    constructor(db: AppDatabase_Impl) : this(
        0, db, L0.a_2(db, 7), L0.k_2(db, 1), L0.k_2(db, 2), L0.e_2(db, 20)
    )

    constructor(cls: T1.e_2, owner: S1.a_2<*>, vm: S1.a_2<*>, factory: S1.a_2<*>) : this(
        2, cls, owner, vm, factory
    )

    /**
     * rootView is not stored; primary is the content view.
     */
    constructor(
        rootView: CoordinatorLayout, content: TextView,
        listView: RecyclerView, toolBar: Toolbar,
        loadingView: TextView, loadingSubTitle: TextView
    ) : this(
        3, content, listView, toolBar, loadingView, loadingSubTitle
    )

    constructor(
        rootView: MaterialCardView, title: TextView,
        content: TextView, actionButton: TextView,
        progressBar: View
    ) : this(
        4, rootView, title, content, actionButton, progressBar
    )

    /**
     * The cache gets "authority-package-query", for example "a", "b" and a null query give
     * "a-b-null".
     */
    constructor(
        providerAuthority: String,
        providerPackage: String,
        query: String?,
        certificates: List<*>
    ) : this(
        1, providerAuthority, providerPackage, query, certificates,
        "$providerAuthority-$providerPackage-$query"
    )

    /**
     * On the first call this invokes the three factories, combines owner, app value and factory
     * result through L0.i, then asks it for the model of primary.a(); later calls return the
     * cached model without invoking them again.
     */
    fun getViewModel(): Any? {
        var vm = cache as T_2?
        if (vm != null) return vm
        val appVm = (tertiary as S1.a_2<*>).invoke() as W_2
        val owner = (secondary as S1.a_2<*>).invoke() as Y_2
        val implVm = L0.i(
            owner,
            appVm,
            (quaternary as S1.a_2<*>).invoke() as k0.c_2
        )
        vm = implVm.g(
            (primary as T1.e_2).a()
        )
        cache = vm
        return vm
    }

    /**
     * Kind 1 lists each certificate set in brackets, with every byte array Base64-encoded with
     * flag 0; other kinds fall back to Object.toString.
     */
    override fun toString() = when (kind) {
        1 -> {
            val builder = StringBuilder()
            builder.append(
                "FontRequest {mProviderAuthority: $primary, " +
                        "mProviderPackage: $secondary, mQuery: $tertiary, " +
                        "mCertificates:"
            )
            var i = 0
            val c = quaternary as List<*>
            while (i < c.size) {
                builder.append(" [")
                val set = c[i] as List<*>
                var j = 0
                while (j < set.size) {
                    builder.append(" \"")
                    builder.append(Base64.encodeToString(set[j] as ByteArray?, 0))
                    builder.append("\"")
                    j++
                }
                builder.append(" ]")
                i++
            }
            builder.append("}")
            builder.append("mCertificatesArray: 0")
            builder.toString()
        }

        else -> super.toString()
    }
}
