package app.dingding.tasks

/** An action a confirm dialog runs (DialogClickHandler's kinds other than 0). */
fun interface AppSetupFunction {
    operator fun invoke()
}
