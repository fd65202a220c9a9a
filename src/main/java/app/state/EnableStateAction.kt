/*
 * Runs the wrapped action, then calls set(true) on the result's applied before returning it.
 */
package app.state

class EnableStateAction(
    private val inner: suspend (State) -> State
) {
    suspend operator fun invoke(state: State): State {
        val result = inner(state)
        result.applied.set(true)
        return result
    }
}
