package common

/** A result handed to the screen through LiveData. */
class Resource<T>(val data: T)
