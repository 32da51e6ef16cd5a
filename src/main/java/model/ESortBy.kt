package model

/**
 * Declares four sort orders: by date or by name, each either descending or ascending.
 */
enum class ESortBy {
    DateDesc, DateAsc, NameDesc, NameAsc
}
