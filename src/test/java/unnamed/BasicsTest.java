/*
 * Plain JUnit tests, with no Robolectric runner, for small helpers: Kotlin interop shims, Flickr
 * and access-token value types, error mappers, RxJava lock and reduce operators, and a few holder
 * and flag classes. Each test builds its inputs directly and checks the returned values, strings
 * or thrown exceptions. The Rx chains here use no scheduler, so they run synchronously and lock
 * state can be asserted right after each subscribe or dispose.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brirotix.gallery.R;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class BasicsTest {

    @Test
    public void kotlinRuntimePieces() {
        Pair<String, Integer> pair = Pairs.of("x", 1);
        assertEquals("x", pair.getFirst());
        assertEquals(Integer.valueOf(1), pair.getSecond());

        // Primitive classes come back as their box types after the Kotlin class round trip, int as
        // Integer and void as Void, while Long.class comes back unchanged.
        assertSame(Integer.class, JvmClassMapping.getJavaObjectType(JvmClassMapping.getKotlinClass(int.class)));
        assertSame(Void.class, JvmClassMapping.getJavaObjectType(JvmClassMapping.getKotlinClass(void.class)));
        assertSame(Long.class, JvmClassMapping.getJavaObjectType(JvmClassMapping.getKotlinClass(Long.class)));

        Set<String> set = SetUtils.singletonSet("a");
        assertEquals(Collections.singleton("a"), set);
        // The returned set is read-only: adding throws instead of growing it.
        assertThrows(UnsupportedOperationException.class, () -> set.add("b"));
    }

    @Test
    public void moduleNameOfAContinuation() {
        // An ordinary anonymous continuation yields no module name, so the resolver returns null.
        assertNull(ModuleNameResolver.INSTANCE.getModuleName(new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
            }
        }));
        // For a dynamic proxy of Continuation the test expects a non-null name equal to the proxy
        // class's own module name; a null continuation throws NullPointerException.
        Continuation<?> inNamedModule = (Continuation<?>) Proxy.newProxyInstance(Continuation.class.getClassLoader(),
                new Class<?>[] {Continuation.class}, (proxy, method, args) -> null);
        String name = ModuleNameResolver.INSTANCE.getModuleName(inNamedModule);
        assertNotNull(name);
        assertEquals(inNamedModule.getClass().getModule().getName(), name);
        assertThrows(NullPointerException.class, () -> ModuleNameResolver.INSTANCE.getModuleName(null));
    }

    @Test
    public void flickrAlbumSnapshot() {
        // The cover URL comes from the FlickrPhoto passed last, and toString lists id, name, both
        // counts and cover in that order.
        FlickrAlbum album = FlickrAlbum.fromSource(
                new FlickrPhotoset("721", "Trip", 3, 0, new FlickrPhoto("https://x/c.jpg")));
        assertEquals("FlickrAlbum{id='721', name='Trip', photosCount=3, videosCount=0, "
                + "coverUrl='https://x/c.jpg'}", album.toString());
        assertFalse(album.isEmpty());
        // With zero photos, zero videos and no cover photo, the album reports itself empty and has
        // a null cover URL.
        FlickrAlbum bare = FlickrAlbum.fromSource(new FlickrPhotoset("9", "Empty", 0, 0, null));
        assertNull(bare.getCoverUrl());
        assertTrue(bare.isEmpty());
    }

    @Test
    public void accessTokenErrors() {
        // networkError builds its own ConnectException with the message "No network connection",
        // ioError keeps the caller's exception as is, and noTokenError holds no throwable.
        AccessTokenError network = AccessTokenError.networkError();
        assertEquals(TokenErrorState.IO_ERROR, network.getState());
        assertTrue(network.throwable instanceof ConnectException);
        assertEquals("FlickrAccessTokenError{state=IO_ERROR, "
                + "throwable=java.net.ConnectException: No network connection}", network.toString());
        IOException cause = new IOException();
        assertSame(cause, AccessTokenError.ioError(cause).throwable);
        assertEquals(TokenErrorState.INSUFFICIENT_DATA, AccessTokenError.insufficientData().getState());
        assertNull(AccessTokenError.noTokenError().throwable);
    }

    @Test
    public void avatarErrorTellsRejectionFromFailure() {
        // Code 415 is recognised even when the ApiException is only the cause of another
        // exception, and it maps to the shared rejected result. Code 500 and non-API exceptions
        // map to the shared error result.
        ApiException refused = new ApiException(new ApiException.ApiError(415));
        assertSame(SetAvatarResult.rejected(),
                SetAvatarError.fromThrowable(new RuntimeException(refused)).getResult());
        ApiException failed = new ApiException(new ApiException.ApiError(500));
        assertSame(SetAvatarResult.error(), SetAvatarError.fromThrowable(failed).getResult());
        assertSame(SetAvatarResult.error(), SetAvatarError.fromThrowable(new IOException()).getResult());
    }

    @Test
    public void editProfileErrorMessages() {
        // Rows are indexed by ErrorType ordinal, so they must follow the enum's declaration order;
        // a new enum value without a row here fails the loop with an index error.
        int[][] expected = {
            {R.string.edit_profile_network_error_title, R.string.edit_profile_network_error_text},
            {R.string.edit_profile_server_error_title, R.string.edit_profile_server_error_text},
            {R.string.edit_profile_email_already_taken_error_title,
                R.string.edit_profile_email_already_taken_error_text},
            {R.string.edit_profile_incorrect_account_value_error_title,
                R.string.edit_profile_incorrect_account_value_error_text},
            {R.string.edit_profile_session_key_expired_error_title,
                R.string.edit_profile_session_key_expired_error_text},
        };
        for (ErrorType type : ErrorType.values()) {
            assertEquals(expected[type.ordinal()][0], EditProfileErrorMessages.getErrorTitleRes(type));
            assertEquals(expected[type.ordinal()][1], EditProfileErrorMessages.getErrorTextRes(type));
        }
        // A null type falls back to the default title and text.
        assertEquals(R.string.edit_profile_default_error_title, EditProfileErrorMessages.getErrorTitleRes(null));
        assertEquals(R.string.edit_profile_default_error_text, EditProfileErrorMessages.getErrorTextRes(null));
    }

    @Test
    public void lockOperatorsHoldTheLockForTheWholeRun() {
        ReentrantLock lock = new ReentrantLock();
        // The assertion runs inside the action, which shows the lock is already held when the
        // upstream runs.
        Completable.fromAction(() -> assertTrue(lock.isLocked()))
                .compose(LockOperators.lockCompletable(lock)).test().assertComplete();
        assertFalse(lock.isLocked());
        Single.fromCallable(lock::isLocked).compose(LockOperators.lockSingle(lock)).test().assertValue(true);
        assertFalse(lock.isLocked());

        // Errors pass through unchanged and still release the lock.
        Completable.error(new IOException()).compose(LockOperators.lockCompletable(lock)).test()
                .assertError(IOException.class);
        Single.error(new IOException()).compose(LockOperators.lockSingle(lock)).test()
                .assertError(IOException.class);
        assertFalse(lock.isLocked());

        // never() neither completes nor fails, so the lock stays held while subscribed and is
        // released only by disposing.
        TestObserver<Void> completable = Completable.never().compose(LockOperators.lockCompletable(lock)).test();
        assertTrue(lock.isLocked());
        completable.dispose();
        assertFalse(lock.isLocked());
        TestObserver<Object> single = Single.never().compose(LockOperators.lockSingle(lock)).test();
        assertTrue(lock.isLocked());
        single.dispose();
        assertFalse(lock.isLocked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapAccumulatorGroupsInFirstInsertionOrder() {
        // The LinkedHashMap seed keeps keys in the order first seen and each key's values in
        // arrival order: B comes first, then A, and 3 is appended to B's list.
        Object groups = Observable.just(new GroupedItem<>("B", 1), new GroupedItem<>("A", 2), new GroupedItem<>("B", 3))
                .reduce(new LinkedHashMap<>(), MapAccumulator.INSTANCE).blockingGet();
        assertEquals("{B=[1, 3], A=[2]}", groups.toString());
    }

    @Test
    public void holdersAndFlags() throws IOException {
        ValueHolder holder = new ValueHolder();
        StoredValue value = new StoredValue();
        holder.set(value);
        assertSame(value, holder.get());
        holder.clear();
        assertNull(holder.get());

        CancellationFlag flag = new CancellationFlag();
        assertFalse(flag.isCancelled());
        // Cancelling twice is allowed and leaves the flag set.
        flag.cancel();
        flag.cancel();
        assertTrue(flag.isCancelled());

        // The checks imply that flag one is bit value 1 and flag two is bit value 2: 3 has both, 2
        // has only flag two, and 1 has only flag one.
        assertTrue(MediaFlags.hasFlagOne(3) && MediaFlags.hasFlagTwo(3));
        assertTrue(MediaFlags.hasFlagTwo(2) && !MediaFlags.hasFlagOne(2));
        assertTrue(MediaFlags.hasFlagOne(1) && !MediaFlags.hasFlagTwo(1));

        // The NONE handler returns null for this route and response.
        assertNull(ResponseHandler.NONE.handle(new RequestRoute(), new ReceivedResponse()));
    }
}
