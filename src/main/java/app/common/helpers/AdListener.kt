package app.common.helpers

/** A screen that shows ads. */
interface AdListener
