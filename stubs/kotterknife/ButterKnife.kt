// Stand-in of kotterknife (view-binding property delegates), written from this app's callers.
package kotterknife

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property that is the activity's view with this id, looked up with findViewById on first read
 * (so after setContentView) and kept from then on. Reading it throws IllegalStateException when the
 * activity's layout has no view with the id.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
    LazyView { activity: Activity, property -> activity.findViewById<V>(id) ?: viewNotFound(id, property) }

private fun viewNotFound(id: Int, property: KProperty<*>): Nothing =
    throw IllegalStateException("No view with id $id (0x${Integer.toHexString(id)}) for property '${property.name}'")

/** Looks the value up once, on the first read, and returns the same value after that. */
private class LazyView<T, V>(private val lookup: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private var found = false
    private var value: V? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (!found) {
            value = lookup(thisRef, property)
            found = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
