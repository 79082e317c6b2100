package kotlinx.coroutines.scheduling

import kotlinx.coroutines.internal.LockFreeTaskQueue

internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {
    /**
     * Removes the first task if it has the given [mode], otherwise returns `null`
     */
    fun removeFirstWithMode(mode: TaskMode): Task? {
        // Reference equality on mode; a non-matching head leaves the queue unchanged.
        return removeFirstOrNullIf { task ->
            task.mode === mode
        }
    }
}
