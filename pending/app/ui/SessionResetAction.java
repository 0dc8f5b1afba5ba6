/*
 * Kind 0 deactivates the session, and any other kind builds the session's UI state from its flows,
 * starting from an all-idle AiUiState.
 */
package app.ui;

import app.editor.BookEditor;
import completion.AiUiState;
import completion.CompletionViewModel;
import completion.InputCombiner;
import completion.StateCombiner;
import core.model.AiStatus;
import kotlin.jvm.functions.Function0;

public final class SessionResetAction implements Function0 {
   public final int kind;
   public final CompletionViewModel session;

   public SessionResetAction(CompletionViewModel session, int kind) {
      this.kind = kind;
      this.session = session;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      CompletionViewModel session = this.session;
      // Only 0 has its own branch, so every other kind value takes the state-building path.
      switch (kind) {
         case 0:
            session.setActive(false);
            return n9.z_2.a;
         default: {
            pa.h0_2 primary = session.primaryState.flow;
            pa.h0_2 secondary = session.secondaryState.flow;
            pa.v0_2 busy = session.busy;
            pa.v0_2 pending = session.pending;
            pa.v0_2 request = session.request;
            pa.v0_2 result = session.result;
            // editorProvider is invoked on every call and its result is cast to BookEditor, so a
            // result of any other type throws ClassCastException here.
            pa.h0_2 content = ((BookEditor)session.editorProvider.invoke()).contentFlow;
            InputCombiner inputCombiner = new InputCombiner(4, null);
            pa.e_2[] inputs = {request, result, content};
            pa.o_2 combinedInputs = new pa.o_2(3, inputs, inputCombiner);
            StateCombiner stateCombiner = new StateCombiner(session, null);
            // The three-source group of request, result and content becomes the fifth source,
            // after primary, secondary, busy and pending, and StateCombiner receives the session
            // itself.
            pa.e_2[] sources = {primary, secondary, busy, pending, combinedInputs};
            pa.o_2 combined = new pa.o_2(4, sources, stateCombiner);
            ma.a0_2 scope = session.scope;
            AiStatus idle = AiStatus.Idle;
            // Both statuses start Idle, the two strings are empty, every flag is false, both
            // counts are 0 and the other values are null; this is the initial value passed in with
            // the combined sources and the scope.
            AiUiState initial = new AiUiState(idle, idle, "", "", false, false, 0L, 0L, false, false, null, false, false, null, null);
            // Shares the combined flow as a state flow in the session's scope.
            return pa.j_2.m(combined, scope, pa.n0_2.a, initial);
         }
      }
   }
}
