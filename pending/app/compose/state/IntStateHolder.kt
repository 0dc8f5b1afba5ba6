/*
 * Stores one Int as a chain of snapshot records starting at head, so each snapshot reads the
 * record visible to it. Reads resolve that record through Snapshot.readable. Writes take
 * Snapshot.lock, get an overwritable record, store the value, and then report the write. Two
 * concurrent changes merge only when both hold the same value. Parcelling writes just the value
 * currently readable.
 */
package app.compose.state

import android.os.Parcel
import android.os.Parcelable
import app.compose.state.ComposeState
import app.compose.snapshot.GlobalSnapshot
import app.compose.snapshot.Snapshot
import app.compose.snapshot.StateRecord
import app.compose.snapshot.StateRecordHolder

class IntStateHolder(value: Int) :
    StateRecordHolder(),
    Parcelable,
    ReadableStateHolder,
    MutableStateHolder,
    ComposeState {

    @JvmField
    var head: IntStateRecord

    override val firstStateRecord: StateRecord
        get() = head
    override val policy: StateRecordPolicy
        get() = IntStateRecordPolicies.structural

    init {
        val snapshot = Snapshot.current()
        val initialRecord = IntStateRecord(
            value, snapshot.id(),
        )
        // Inside a non-global snapshot, a second record carrying the same value with id 1 is
        // linked behind the new one.
        if (snapshot !is GlobalSnapshot) {
            val preexistingRecord = IntStateRecord(value, 1)
            initialRecord.next = preexistingRecord
        }
        head = initialRecord
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun mergeRecords(
        previous: StateRecord, current: StateRecord, applied: StateRecord,
    ): StateRecord? {
        val flow = current as IntStateRecord
        val appliedRecord = applied as IntStateRecord
        // Concurrent writes reconcile only when they agree: current 5 and applied 5 keeps current,
        // while 5 and 6 returns null.
        return if (flow.value == appliedRecord.value) current else null
    }

    override fun assign(value: StateRecord) {
        head = value as IntStateRecord
    }

    override fun getValue(): Any {
        return readValue()
    }

    override fun setValue(value: Any?) {
        // Any Number is truncated through toInt, so 3.9 is stored as 3, and a non-Number throws
        // ClassCastException.
        writeValue((value as Number).toInt())
    }

    fun readValue(): Int {
        val record = Snapshot.readable(
            head, this,
        )
        return (record as IntStateRecord).value
    }

    fun writeValue(value: Int) {
        val current = Snapshot.currentRecord(this.head) as IntStateRecord
        // Writing the value already held is skipped entirely, so no write notification is sent.
        if (current.value != value) {
            val headRecord = this.head
            // The record is overwritten while holding Snapshot.lock; notifyWrite runs after the
            // lock is released, using the snapshot captured inside it.
            val snapshot = synchronized(Snapshot.lock) {
                val snapshot = Snapshot.current()
                (Snapshot.overwritable(
                    headRecord, this, snapshot, current,
                ) as IntStateRecord).value = value
                snapshot
            }
            Snapshot.notifyWrite(snapshot, this)
        }
    }

    override fun toString(): String {
        val record = Snapshot.currentRecord(
            head,
        )
        val value = (record as IntStateRecord).value
        return "MutableIntState(value=$value)@${hashCode()}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the readable value goes into the parcel; the record chain is not written.
        parcel.writeInt(readValue())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IntStateHolder> = IntStateHolderCreator(1)
    }
}
