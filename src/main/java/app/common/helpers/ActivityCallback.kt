package app.common.helpers

/** The screen that a rewarded ad's reward goes to. */
interface ActivityCallback
