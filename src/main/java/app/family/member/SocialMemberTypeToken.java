/*
 * Gson TypeToken that holds the full List<? extends MemberProfile> type for reading member profile
 * arrays from JSON.
 */
package app.family.member;

import com.google.gson.reflect.TypeToken;

import com.galvovik.hometeamns.models.MemberProfile;

import java.util.List;

public final class SocialMemberTypeToken extends TypeToken<List<? extends MemberProfile>> {
    public SocialMemberTypeToken() {
    }
}
