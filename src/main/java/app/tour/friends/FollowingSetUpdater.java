package app.tour.friends;

import app.api.request.Api;
import app.data.StoreItemHelper;
import app.data.UserParser;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

// Reference to the screen's updateFollowingSet: records a seller's follow change in the screen's id sets.
public final class FollowingSetUpdater extends FunctionReference implements Function2<Api.ResponseMap, Boolean, Unit> {
    public FollowingSetUpdater(WelcomeSuggestedStoresScreen receiver) {
        super(2, receiver);
    }

    @Override
    public Unit invoke(Api.ResponseMap p1, Boolean p2) {
        boolean following = p2;
        if (p1 == null) {
            Intrinsics.checkNotNullParameter(null, "p1");
            throw null;
        }
        // A null receiver throws a NullPointerException.
        WelcomeSuggestedStoresScreen screen = (WelcomeSuggestedStoresScreen) this.receiver;
        if (screen == null) {
            throw null;
        }
        boolean isStore = Intrinsics.areEqual((String) p1.get("type"), "store");
        // Adding an id to one set removes it from the other set of its kind, so the followed and
        // unfollowed sets stay disjoint. For example, a follow followed by an unfollow leaves the
        // id only in the unfollowed set.
        if (following) {
            if (isStore) {
                screen.followedStoreIds.add(StoreItemHelper.getUserId(p1));
                screen.unfollowedStoreIds.remove(StoreItemHelper.getUserId(p1));
            } else {
                screen.followedUserIds.add(UserParser.getUserId(p1));
                screen.unfollowedUserIds.remove(UserParser.getUserId(p1));
            }
        } else if (isStore) {
            screen.unfollowedStoreIds.add(StoreItemHelper.getUserId(p1));
            screen.followedStoreIds.remove(StoreItemHelper.getUserId(p1));
        } else {
            screen.unfollowedUserIds.add(UserParser.getUserId(p1));
            screen.followedUserIds.remove(UserParser.getUserId(p1));
        }
        return Unit.INSTANCE;
    }

    /**
     * getOwner, getSignature and getName only describe the referenced function for Kotlin
     * reflection. invoke never uses them.
     */
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(WelcomeSuggestedStoresScreen.class);
    }

    @Override
    public final String getSignature() {
        return "updateFollowingSet(Lcom/zallavia/app/network/Api$ApiItem;Z)V";
    }

    @Override
    public final String getName() {
        return "updateFollowingSet";
    }
}
