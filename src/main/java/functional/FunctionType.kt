package functional

/**
 * The function type that the app's FunctionN interfaces extend: Kotlin's own.
 */
typealias FunctionType<R> = Function<R>
