/*
 * Gson type token that keeps the generic type List<? extends MemberProfile> available at runtime.
 */
package app.profile;

import com.google.gson.reflect.TypeToken;

import com.galvovik.hometeamns.models.MemberProfile;

import java.util.List;

public final class MemberProfileListTypeToken extends TypeToken<List<? extends MemberProfile>> {
}
