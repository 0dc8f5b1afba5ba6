/*
 * Chooses among twenty-nine numbered actions and a fallback using the selector g, with h and i as
 * the two arguments fixed when the instance is built. The actions include walking the full slots
 * of a set whose control bytes are packed eight to a long, building an enum descriptor and a JSON
 * name map, handing screen, settings, links and details tasks to ma.c0_2.w, editing the editor's
 * text and input state, flipping settings and options, and searching a slot table for a value.
 * Editor branches update InputState in a retry loop on state.k, then call setText and saveText in
 * that order. Branches run only for their side effects return Unit; the others return the value
 * they build.
 */
package app.compose.state

import choices.ChoiceModel
import choices.ChoiceRequest
import choices.ChoiceTask
import details.DetailsModel
import editor.Block
import editor.EditorModel
import editor.EditorSettings
import editor.InputState
import editor.InsertionPoint
import editor.TextSpan
import items.Item
import items.ItemActions
import links.LinksModel
import links.PrimaryLink
import links.SecondaryLink
import listing.ListEvent
import listing.ListModel
import listing.ListState
import options.OptionsModel
import options.OptionsState
import screens.DetailsTask
import screens.LinksTask
import screens.ScreenModel
import screens.SettingsTask
import settings.Preset
import settings.SetEnabled
import settings.SettingsModel
import settings.SettingsState
import settings.SettingsSync
import settings.ValueField
import tasks.LaunchTask
import updates.ValueUpdate
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Runs one of several actions chosen by g, using h and i as its two arguments. Each branch casts
 * them to the types it expects, so a mismatched pair throws ClassCastException.
 */
class PairDispatchLambda(@JvmField val g: Int, @JvmField val h: Any?, @JvmField val i : Any?) : () -> Any?
{
	override fun invoke(): Any?
	{
		val first = h
		val second = i
		return when(g)
		{
			0 ->
			{
				// first supplies the elements in b and the packed control words in a, and every
				// full slot's element is passed to composition.A.
				val set = first as q.f0_2
				val composition = second as d0_2
				val elements = set.b
				val metadata = set.a
				// Words 0 through size - 2 are scanned, so with fewer than two words nothing is
				// visited.
				val lastIndex = metadata.size - 2
				if(lastIndex >= 0)
				{
					var index = 0
					while(true)
					{
						var word = metadata[index]
						//Skip groups whose 8 slots are all empty or deleted
						if(((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L)
						{
							// Every group before lastIndex yields 8 slots; the group at lastIndex
							// yields 7, because (0).inv() ushr 31 is 1. For index 3 and lastIndex
							// 5, (-2).inv() is 1, which shifts to 0, giving 8.
							val slots = 8 - ((index - lastIndex).inv() ushr 31)
							for(slot in 0 until slots)
							{
								//A full slot has the high bit of its control byte cleared
								if((word and 0xffL) < 128L)
								{
									// Slot s of group index maps to element index * 8 + s, so slot
									// 2 of group 3 is element 26.
									composition.A(elements[(index shl 3) + slot])
								}
								// The shift brings the next slot's control byte into the low eight
								// bits. Only those bits are tested, and only eight times per
								// group, so the sign bits shifted in never matter.
								word = word shr 8
							}
							// A count below 8 means the final group was just scanned, so the walk
							// ends there.
							if(slots != 8)
							{
								return Unit
							}
						}
						// Reached on the last index only when that group was skipped as all empty
						// or deleted, because a scanned last group already returned above.
						if(index == lastIndex)
						{
							return Unit
						}
						index++
					}
				}
				Unit
			}

			1 ->
			{
				val serializer = first as cb.a0_2
				val serialName = second as String
				// Used as is when present; otherwise a new one is built with one entry per
				// constant name, in array order.
				var descriptor: cb.e1_2? = serializer.c as cb.z_2?
				if(descriptor == null)
				{
					// serializer.b is cast to an array of enum constants, and each constant's name
					// is added with false as its second argument.
					val values = serializer.b as Array<Enum<*>>
					// The size given to z_2 equals the number of names the loop adds.
					val enumDescriptor = cb.z_2(serialName, values.size)
					for(item in values)
					{
						enumDescriptor.k(item.name, false)
					}
					descriptor = enumDescriptor
				}
				descriptor
			}

			2 ->
			{
				val text = first as String
				val serializer = second as cb.a0_2
				rb.g_2.P(text, ab.n_2.m, arrayOf<ab.g_2>(), g2_2(5, serializer))
			}

			3 ->
			{
				val descriptor = first as ab.g_2
				val json = second as db.d_2
				// A LinkedHashMap keeps names in the order that elements and their names are
				// visited.
				val destination = LinkedHashMap<String, Int>()
				val configuration = json.a
				eb.t_2.o(descriptor, json)
				val n = descriptor.d()
				for(index in 0 until n)
				{
					val annotations = descriptor.h(index)
					val matches = ArrayList<Any?>()
					for(annotation in annotations)
					{
						if(annotation is db.w_2)
						{
							matches.add(annotation)
						}
					}
					// A name set is taken only when exactly one matching annotation is present;
					// zero or several are ignored.
					val hasName = (if(matches.size == 1) matches[0] else null) as db.w_2?
					if(hasName != null)
					{
						val names = hasName.names()
						if(names != null)
						{
							for(name in names)
							{
								// kind is used only in the error message below.
								val kind = if(descriptor.c() == ab.m_2.j) "enum value" else "property"
								// A name claimed by two elements throws, naming both the earlier
								// element that holds it and the current one.
								if(destination.containsKey(name))
								{
									// The earlier index is read for name through o9.u_2.b0 and
									// passed to descriptor.e. The current index goes through the
									// same call in the message.
									val key = descriptor.e((o9.u_2.b0(name, destination) as Number).toInt())
									throw eb.q_2("The suggested name '$name' for $kind ${descriptor.e(index)} is already one of the names for" +
									             " $kind $key in $descriptor")
								}
								// Element 0 naming a and b, and element 2 naming c, give {a=0,
								// b=0, c=2}.
								destination[name] = index
							}
						}
					}
				}
				// An empty map is never returned; o9.r_2.g is returned in its place.
				if(!destination.isEmpty()) destination else o9.r_2.g
			}

			4 ->
			{
				val editor = first as k1.e_2
				val span = second as k1.d_2
				f0.n0_2(editor, o9.r_2.g, span)
			}

			5 ->
			{
				val scope = first as ma.a0_2
				val screen = second as ScreenModel
				// Cases 9, 12, 14, 17 and 25 make the same ma.c0_2.w call with the same null and
				// trailing 3. Only the scope, the task built and the task's own trailing number
				// differ.
				ma.c0_2.w(scope, null, LaunchTask(screen, null, 3), 3)
				Unit
			}

			6 ->
			{
				val model = first as ChoiceModel
				val choices = (second as l1.t_2).b().c
				val pending = model.pendingRequest
				val request = pending.value as ChoiceRequest?
				if(request != null)
				{
					// The pending request is cleared with l(null) before the task is built, so a
					// second call finds null and does nothing.
					pending.l(null)
					// editorProvider is invoked once for each request dispatched, at this point
					// and not earlier.
					val editor = model.editorProvider.invoke() as EditorModel
					ma.c0_2.w(model.scope, null, ChoiceTask(request, choices, editor, model, null, 0), 3)
				}
				Unit
			}

			7 ->
			{
				(first as ba.b_2).invoke(second)
				Unit
			}

			8 ->
			{
				val editor = first as EditorModel
				val onDone = second as () -> Unit
				val state = editor.inputState
				// The input goes through ja.m_2.V0 before use. The fallback path below applies the
				// same call again before appending.
				val input = ja.m_2.V0((state.value as InputState).input).toString()
				// When the input is empty, nothing is edited and only onDone runs.
				if(input.length != 0)
				{
					//Repeat if it returns false(due to competition)
					do
					{
						val current = state.value
						val obj = current as InputState
					}
					// The input is cleared and the version bumped in one compare-and-set, so a
					// competing update forces a retry rather than being lost.
					while(!state.k(current, obj.copy(input = "", version = obj.version + 1L)))
					editor.flushPending()
					val block = editor.findBlock(editor.currentText())
					if(block != null)
					{
						// An inactive block with a key is activated. One without a key stays
						// inactive, fails the active check below and leads to the fallback append.
						if(!block.active)
						{
							val key = block.key
							if(key != null)
							{
								editor.activateBlock(key, null)
							}
						}
						// The block is looked up again after activation and is used only if it is
						// now active.
						var activeBlock: Block? = editor.findBlock(editor.currentText())
						if(activeBlock != null)
						{
							if(!activeBlock.active)
							{
								activeBlock = null
							}
							if(activeBlock != null)
							{
								//Insert the input at the end of the active block, separated by blank lines
								val text = editor.currentText()
								val split = da.a_2.m(activeBlock.end, 0, text.length)
								val before = ja.m_2.W0(text.substring(0, split), ' ', '\t')
								val after = ja.m_2.X0(text.substring(split), ' ', '\t')
								// Before "abc" gets "\n\n", before "abc\n" gets "\n", and before
								// "abc\n\n" or empty gets nothing. trailing applies the same rule
								// to the start of after.
								val leading = if(before.length == 0 || ja.u_2.g0(before, "\n\n", false)) ""
								else if(ja.u_2.g0(before, "\n", false)) "\n" else "\n\n"
								val trailing = if(after.length != 0 && !ja.u_2.o0(after, "\n\n", false))
								{
									if(ja.u_2.o0(after, "\n", false)) "\n" else "\n\n"
								}
								else
								{
									""
								}
								val head = a2.h0_2.l(before, leading, input)
								val newText = a2.h0_2.l(head, trailing, after)
								// The cursor lands right after the inserted input, ahead of the
								// trailing separator.
								val cursor = head.length
								// The insertion point and setText get the same cursor offset, and
								// the insertion point is set first.
								editor.setInsertionPoint(InsertionPoint(activeBlock.key, cursor))
								editor.setText(newText, cursor)
								editor.saveText(newText)
								onDone.invoke()
								// Returning here skips the fallback append below, so the input is
								// added only once.
								return Unit
							}
						}
					}
					// Reached when no block is found or the block is still not active after
					// activation. A new block is appended only if ja.m_2.V0 leaves some text.
					val trimmed = ja.m_2.V0(input).toString()
					if(trimmed.length != 0)
					{
						val newText = EditorModel.appendBlock(editor.currentText(), trimmed)
						editor.setText(newText, null)
						editor.saveText(newText)
					}
				}
				// onDone runs on this path whether or not anything was appended, including when
				// the input was empty.
				onDone.invoke()
				Unit
			}

			9 ->
			{
				val scope = first as ma.a0_2
				val target = second as v.i1_2
				ma.c0_2.w(scope, null, LaunchTask(target, null, 4), 3)
				Unit
			}

			10 ->
			{
				val editor = first as EditorModel
				// The low 32 bits of the packed selection hold its end.
				val selection = (second as r0.g_2).c().j
				//End of the packed selection range
				val end = (selection and 0xffffffffL).toInt()
				val notifier = editor.notifier
				val block = editor.findBlock(editor.currentText())
				// The insertion point is cleared only when the selection ends exactly at the
				// active block's end. Any other end, or no active block, moves the insertion point
				// to that end under the default key.
				if(block != null && block.active && block.end == end)
				{
					// Listeners are notified only when an insertion point was actually cleared.
					if(editor.insertionPoint.value != null)
					{
						editor.setInsertionPoint(null)
						notifier.notifyChanged()
					}
				}
				else
				{
					val key = (editor.settings.value as EditorSettings).defaultKey
					// The offset goes through da.a_2.m with bounds 0 and the current text length,
					// the same bounds used when splitting text in case 8.
					val offset = da.a_2.m(end, 0, editor.currentText().length)
					editor.setInsertionPoint(InsertionPoint(key, offset))
					notifier.notifyChanged()
				}
				Unit
			}
			11 ->
			{
				(first as ItemActions).select(second as Item)
				Unit
			}
			12 ->
			{
				val scope = first as ma.a0_2
				val sync = second as SettingsSync
				ma.c0_2.w(scope, null, SettingsTask(sync, null, 1), 3)
				Unit
			}
			13 ->
			{
				(first as n2.v0_2).a((second as PrimaryLink).target)
				Unit
			}
			14 ->
			{
				val scope = first as ma.a0_2
				val links = second as LinksModel
				ma.c0_2.w(scope, null, LinksTask(links, null, 0), 3)
				Unit
			}
			15 ->
			{
				val model = first as SettingsModel
				// The new flag negates the SettingsState passed as second, as read when invoke
				// runs, not state read from model.
				val flag = !(second as SettingsState).enabled
				model.update(SetEnabled(flag))
				Unit
			}
			16 ->
			{
				val model = first as SettingsModel
				val preset = second as Preset
				model.update(o0.g_2(14, preset))
				// commit follows the preset update directly, which cases 15 and 18 do not do after
				// their updates.
				model.commit()
				Unit
			}

			17 ->
			{
				val scope = first as ma.a0_2
				val model = second as SettingsModel
				ma.c0_2.w(scope, null, LaunchTask(model, null, 5), 3)
				Unit
			}
			18 ->
			{
				val model = first as SettingsModel
				val value = (second as ValueField).value
				model.update(ValueUpdate(value, 11))
				Unit
			}
			19 ->
			{
				(first as n2.v0_2).a((second as SecondaryLink).target)
				Unit
			}
			20 ->
			{
				val model = first as OptionsModel
				// Like case 15, the new value negates the OptionsState held in second at invoke
				// time.
				val expanded = !((second as l3_2).value as OptionsState).expanded
				model.setExpanded(expanded)
				Unit
			}

			21 ->
			{
				val editor = first as EditorModel
				val nothingToUndo = second as j1_2
				// The popped insertion supplies the range to remove in g and the removed text in
				// h.
				val insertion = editor.popInsertion()
				if(insertion == null)
				{
					// Nothing was popped, so the text is left untouched.
					nothingToUndo.value = true
				}
				else
				{
					// range.start and range.end index into the current text, and substring throws
					// if either lies outside it or start exceeds end.
					val range = insertion.g as TextSpan
					val removed = insertion.h as String
					val text = editor.currentText()
					val state = editor.inputState
					//Repeat if it returns false(due to competition)
					do
					{
						val current = state.value
						val obj = current as InputState
					}
					// The removed text is kept in the stash before it is cut, so it survives the
					// edit.
					while(!state.k(current, obj.copy(stash = EditorModel.appendBlock(obj.stash, removed), version = obj.version + 1L)))
					// lastInsertion is set to null through l only after the stash update has
					// succeeded.
					editor.lastInsertion.l(null)
					// For "abcdef" with range 2..4, this yields "abef".
					val before = text.substring(0, range.start)
					val after = text.substring(range.end)
					val newText = before + after
					// recordChange gets the old text before setText replaces it.
					editor.recordChange(text, range.start, newText)
					editor.setText(newText, null)
					editor.saveText(newText)
				}
				Unit
			}

			22 ->
			{
				val model = first as ListModel
				val onDone = second as () -> Unit
				(model.selection as pa.v0_2).l(null)
				val storing = model.state as pa.v0_2
				while(true) //Repeat if it returns false(due to competition)
				{
					val current = storing.value
					if(storing.k(current, (current as ListState).copy(pending = null)))
					{
						break
					}
				}
				onDone.invoke()
				Unit
			}
			23 ->
			{
				(first as ba.b_2).invoke(second as ListEvent)
				Unit
			}
			24 ->
			{
				(first as c0.q0_2).a(second as j3.c_2) > 0
			}
			25 ->
			{
				val scope = first as ma.a0_2
				val details = second as DetailsModel
				ma.c0_2.w(scope, null, DetailsTask(details, null, 0), 3)
				Unit
			}
			26 ->
			{
				val value = first as c3.a0_2
				val state = second as j1_2
				// state is written only when x2.l0_2.c returns false for the two b fields or the c
				// fields differ, so an equal value leaves the state untouched.
				if(!x2.l0_2.c(value.b, (state.value as c3.a0_2).b) ||
				   value.c != (state.value as c3.a0_2).c)
				{
					state.value = value
				}
				Unit
			}
			27 ->
			{
				// first may be null. In that case second is returned unchanged and no transform
				// runs.
				val holder = first as i0.o2?
				var result = second as x2.g_2?
				if(holder != null)
				{
					val transforms = holder.c
					val text: x2.g_2?
					if(transforms.isEmpty())
					{
						text = holder.b
					}
					else
					{
						val builder = i0.r1_2(holder.b)
						val size = transforms.size
						// Transforms run in list order on one builder, each seeing the earlier
						// ones' changes.
						for(index in 0 until size)
						{
							(transforms[index] as ba.b_2).invoke(builder)
						}
						text = builder.b
					}
					// holder.b is overwritten with the new text even when that text is null.
					holder.b = text
					// A null text keeps the incoming result.
					if(text != null)
					{
						result = text
					}
				}
				result
			}
			28 ->
			{
				val context = first as r9.h_2
				val source = second as z8.d_2
				val block = i3_2(source, null, 18)
				io.ktor.utils.io.h0_2.q(ma.x0_2.g, context, block, 2).h as io.ktor.utils.io.m_2
			}
			else ->
			{
				// Any selector outside 0 through 28 lands here, negatives included.
				val composer = (first as m1.b_2).g
				val table = composer.c
				var result: Collection<*> = o9.q_2.g
				if(composer.C)
				{
					//Find the group or slot that holds the value
					var location: m1.g_2? = null
					val reader = table.j()
					var group = 0
					try
					{
						// For each group, the group's own node is checked first, then its slots in
						// order. The first match wins.
						search@ while(group < table.h)
						{
							if(reader.l(group))
							{
								val node = reader.n(group)
								// Matches use identity, and an s2_2 counts as a match when its a
								// field is second itself.
								if(node === second || (node as? s2_2)?.a === second)
								{
									// A match on the group's node records a null slot, while a
									// match in a slot records that slot's index.
									location = m1.g_2(group, null)
									break
								}
							}
							val groups = reader.b
							val slotsStart = y2_2.c(groups, group)
							val next = group + 1
							// A group's slots run up to the next group's slot start, read from a
							// 5-int record at offset 4. The last group's slots run to reader.e. A
							// start of 10 and next start of 13 give 3 slots.
							val slotCount = (if(next < reader.c) groups[next * 5 + 4] else reader.e) - slotsStart
							for(slot in 0 until slotCount)
							{
								val item = reader.h(group, slot)
								if(item === second || (item as? s2_2)?.a === second)
								{
									location = m1.g_2(group, slot)
									break@search
								}
							}
							group = next
						}
					}
					finally
					{
						// The reader is closed even if the search throws.
						reader.c()
					}
					if(location != null)
					{
						val foundGroup = location.a
						val foundSlot = location.b
						// composer.C is checked again before a second reader is opened.
						if(composer.C)
						{
							val slotReader = table.j()
							try
							{
								result = jb.b_2.u0(slotReader, foundGroup, foundSlot)
							}
							finally
							{
								slotReader.c()
							}
						}
						// result goes to o9.l_2.P0 with composer.D() whether or not the second
						// reader ran. If it did not run, result is still o9.q_2.g.
						result = o9.l_2.P0(composer.D(), result)
					}
				}
				// Stays o9.q_2.g when composer.C is false or no group or slot holds the value.
				result
			}
		}
	}
}
