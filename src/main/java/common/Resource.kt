package common

/** A result posted through LiveData, carrying its data. */
class Resource<out T>(val data: T)
