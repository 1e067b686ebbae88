/*
 * Wraps a user's ResponseMap and exposes its fields through getters backed by ItemProperty objects
 * or direct lookups, all reading the same map. The static properties array supplies the property
 * references whose names the getters use, chosen by fixed index. toggleFollow calls the follow
 * API, writes the returned state back into the map, then hands the map to the callback. Equality,
 * hashing and toString follow the wrapped map.
 */
package app.data;

import android.content.Context;

import app.api.request.Api;
import app.feed2.ItemCallback;
import app.util.StringUtils;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import kotlin.text.StringsKt;

public final class UserProfile {
    /**
     * The single backing map; every source field and ItemProperty below is given this same map.
     */
    public final Api.ResponseMap item;

    public final Api.ResponseMap userIdSource;
    /**
     * Passes the map and the name of properties[0], "user_id", to UserParser.getOrImplicitDefault.
     * It then narrows the returned Number with intValue, so a Long or Double value becomes an int
     * and any fraction is truncated.
     */
    public final int getUserId() { return ((Number) UserParser.getOrImplicitDefault((Map) this.userIdSource, (Object) properties[0].getName())).intValue(); }
    public final ItemProperty isSeller;

    public final Api.ResponseMap usernameSource;
    /**
     * Same lookup with properties[1], "username", and the result is cast to String.
     */
    public final  String getUsername() { return (String) UserParser.getOrImplicitDefault((Map) this.usernameSource, (Object) properties[1].getName()); }
    public final Api.ResponseMap fullnameSource;
    public final  String getFullname() { return (String) UserParser.getOrImplicitDefault((Map) this.fullnameSource, (Object) properties[2].getName()); }
    public final ItemProperty following;
    /**
     * Reads through the ItemProperty keyed "following", which is the key toggleFollow writes after
     * a follow request.
     */
    public final  Boolean getFollowing() { return (Boolean)this.following.getValue(this, properties[4]); }
    public final ItemProperty isPrivate;
    public final  Boolean getPrivate() { return (Boolean)this.isPrivate.getValue(this, properties[5]); }
    public final ItemProperty isVerified;

    public final ItemProperty numCollection;
    public final ItemProperty numLists;
    public final ItemProperty numFollowing;
    public final ItemProperty numFollowers;
    public final ItemProperty followed;
    public final ItemProperty location;
    public final ItemProperty originalImageUrl;
    public final ItemProperty imageUrl;
    public final ItemProperty enhancedBio;
    public final ItemProperty bio;
    public final ItemProperty brandName;

    // Prefers the original image URL unless it is blank
    public final  String getDisplayImageUrl() {
        // Example: a null value is treated as "" and "  " trims to empty, so both cases return
        // image_url; "a.jpg" returns the original value.
        String s3 = (String) this.originalImageUrl.getValue(this, properties[15]);
        if (s3 == null) {
            s3 = "";
        }
        // The original value is fetched again for the return instead of the trimmed copy, so any
        // surrounding spaces are kept.
        return StringsKt.trim((CharSequence) s3).toString().length() > 0 ? (String) this.originalImageUrl.getValue(this, properties[15]) : (String) this.imageUrl.getValue(this, properties[16]);
    }

    public final  void toggleFollow(Context context, boolean followed, ItemCallback callback) {
        // followed is the state sent to the server; the local map changes only when the server
        // answers.
        new Api.FollowUser(context, getUserId(), followed)
                .start(new Api.ApiListener() {
                    @Override
                    public void onResult(Api.ResponseMap data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        ItemProperty followingProperty = UserProfile.this.following;
                        // Stores the response's "follow" flag under the "following" key, so
                        // getFollowing reports the server's answer rather than the requested
                        // value.
                        followingProperty.item.put(followingProperty.key, data.getBooleanValue("follow"));
                        if (callback != null) {
                            callback.accept(UserProfile.this.item);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        // On error the map is left unchanged, but the callback still receives it,
                        // so the callback fires on both success and failure.
                        if (callback != null) {
                            callback.accept(UserProfile.this.item);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public UserProfile(Api.ResponseMap item2) {
        // Throws at once for a null item, before any field is set.
        Intrinsics.checkParameterIsNotNull(item2, "item");
        this.item = item2;
        this.userIdSource = this.item;

        this.usernameSource = this.item;

        this.fullnameSource = this.item;

        // Each ItemProperty is given the shared map and one JSON key.
        this.isSeller = new ItemProperty(this.item, "is_seller");
        this.following = new ItemProperty<Boolean>(this.item, "following");
        this.isPrivate = new ItemProperty<Boolean>(this.item, "is_private");

        Intrinsics.checkParameterIsNotNull((Object) this.item, "item");
        this.isVerified = new ItemProperty<Boolean>(this.item, "is_verified");
        this.numCollection = new ItemProperty(this.item, "num_collection");
        this.numLists = new ItemProperty(this.item, "num_lists");
        this.numFollowing = new ItemProperty(this.item, "num_following");
        Intrinsics.checkParameterIsNotNull((Object) this.item, "item");
        this.numFollowers = new ItemProperty(this.item, "num_followers");
        this.followed = new ItemProperty(this.item, "followed");
        this.location = new ItemProperty(this.item, "location");
        this.originalImageUrl = new ItemProperty(this.item, "original_image_url");
        this.imageUrl = new ItemProperty(this.item, "image_url");
        this.enhancedBio = new ItemProperty(this.item, "enhanced_bio");
        this.bio = new ItemProperty(this.item, "bio");
        this.brandName = new ItemProperty(this.item, "brand_name");
    }

    public boolean equals(Object other) {
        // True for the same object, or for another UserProfile whose map compares equal, even if
        // it is a different map instance.
        return this != other ? (other instanceof UserProfile ? Intrinsics.areEqual(this.item, ((UserProfile) other).item) : false) : true;
    }

    public int hashCode() {
        Api.ResponseMap item2 = this.item;
        // Follows the map contents, so the hash changes when toggleFollow writes into the map.
        return item2 != null ? item2.hashCode() : 0;
    }

    public String toString() {
        return StringUtils.builder("User(item=").append(this.item).append(")").toString();
    }

    /**
     * Filled by the static block at class initialization, before any getter can run. Getters index
     * it by position, so reordering entries changes which name each getter uses.
     */
    public static final KProperty[] properties = new KProperty[20];

    static {
        // Each reference carries a snake_case name and a getter signature. In this class, getters
        // read only indices 0, 1, 2, 4, 5, 15 and 16.
        properties[0] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "user_id", "getUser_id()I");

        properties[1] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "username", "getUsername()Ljava/lang/String;");

        properties[2] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "fullname", "getFullname()Ljava/lang/String;");

        properties[3] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "is_seller", "is_seller()Ljava/lang/Boolean;");

        // The only mutable reference, matching the following key that toggleFollow writes.
        properties[4] = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "following", "getFollowing()Ljava/lang/Boolean;");

        properties[5] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "is_private", "is_private()Ljava/lang/Boolean;");

        properties[6] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "messages_permission", "getMessages_permission()Ljava/lang/Boolean;");

        properties[7] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "is_verified", "is_verified()Ljava/lang/Boolean;");

        properties[8] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "num_collection", "getNum_collection()Ljava/lang/Integer;");

        properties[9] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "num_lists", "getNum_lists()Ljava/lang/Integer;");

        properties[10] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "num_following", "getNum_following()Ljava/lang/Integer;");

        properties[11] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "num_following_store", "getNum_following_store()Ljava/lang/Integer;");

        properties[12] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "num_followers", "getNum_followers()Ljava/lang/Integer;");

        properties[13] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "followed", "getFollowed()Ljava/lang/Boolean;");

        properties[14] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "location", "getLocation()Ljava/lang/String;");

        properties[15] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "original_image_url", "getOriginal_image_url()Ljava/lang/String;");

        properties[16] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "image_url", "getImage_url()Ljava/lang/String;");

        properties[17] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "enhanced_bio", "getEnhanced_bio()Ljava/lang/Boolean;");

        properties[18] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "bio", "getBio()Ljava/lang/String;");

        properties[19] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserProfile.class), "brand_name", "getBrand_name()Ljava/lang/String;");
    }

}
