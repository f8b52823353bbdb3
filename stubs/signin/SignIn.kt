// Stand-in for the sign-in service (no account service can be had here): signing in always
// succeeds at once with a local guest account.
package signin

object SignIn {
    var account: String? = null
        private set

    fun signIn(callback: (account: String) -> Unit) {
        val name = account ?: "guest".also { account = it }
        callback(name)
    }
}
