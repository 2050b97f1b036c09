package com.norvotia.learnfrench

/** Waits for GameMediumActivity's background threads (delayed advance, audio), which post back to the main looper. */
fun awaitAdvance() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Thread-") }.forEach { it.join(5000) }
