/*
 * Runs the wrapped action on a new State holding a copied values map, returning that copy.
 */
package app.state

class CopyStateAction(
    private val inner: suspend (State) -> Unit
) {
    suspend operator fun invoke(state: State): State {
        val copy = State(LinkedHashMap(state.values), false)
        inner(copy)
        return copy
    }
}
