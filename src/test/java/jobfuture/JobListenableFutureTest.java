/*
 * Checks JobListenableFuture, which ties a kotlinx coroutine Job to a SettableFuture: a value set
 * before the job completes is what get() returns and listeners run, cancelling the job cancels the
 * future, and a failed job makes get() throw an ExecutionException whose cause is the failure's
 * inner exception.
 */
package jobfuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.work.impl.utils.futures.SettableFuture;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

import org.junit.Test;

public class JobListenableFutureTest {

    @Test
    public void valueSetBeforeCompletionIsReturned() throws Exception {
        // Kotlin's Job() called from Java needs its parent argument spelled out; null gives a job
        // with no parent.
        CompletableJob job = JobKt.Job(null);
        JobListenableFuture<String> future = new JobListenableFuture<>(job, SettableFuture.create());
        AtomicBoolean ran = new AtomicBoolean();
        // Runnable::run as executor runs the listener on the completing thread, so ran is set by
        // the time get() returns.
        future.addListener(() -> ran.set(true), Runnable::run);
        future.set("done");
        job.complete();
        assertEquals("done", future.get());
        assertTrue(ran.get());
    }

    @Test
    public void cancelledJobCancelsTheFuture() {
        CompletableJob job = JobKt.Job(null);
        JobListenableFuture<String> future = new JobListenableFuture<>(job, SettableFuture.create());
        job.cancel(null);
        assertTrue(future.isCancelled());
    }

    @Test
    public void failedJobFailsWithTheUnwrappedCause() throws Exception {
        IOException inner = new IOException("disk");
        CompletableJob job = JobKt.Job(null);
        JobListenableFuture<String> future = new JobListenableFuture<>(job, SettableFuture.create());
        // The IOException is wrapped once in a RuntimeException; the test expects that one layer
        // removed, with the very same IOException as cause.
        job.completeExceptionally(new RuntimeException(inner));
        try {
            future.get();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ExecutionException);
            assertSame(inner, e.getCause());
        }
    }
}
