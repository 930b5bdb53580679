package ads.core.keys

/**
 * Stand-in for the ad library's holder of intent extra keys, which is not part of this app.
 */
object ExtraKeys {
    val exitTypeKey = "exit_type"
}
