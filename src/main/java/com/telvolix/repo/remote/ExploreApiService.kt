/*
 * Retrofit endpoints behind the explore screen: searching by request body, loading the top-level
 * interest page, listing the sections under one parent interest, and suggesting terms.
 */
package com.telvolix.repo.remote

import com.telvolix.explore.model.ParentSection
import com.telvolix.explore.model.SearchReq
import com.telvolix.explore.model.SearchResp
import com.telvolix.home.model.SectionBooks
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ExploreApiService {
    @POST("v1/book/search")
    suspend fun search(@Body searchReq: SearchReq): DataResp<SearchResp>

    @GET("v1/interest/page")
    suspend fun getExploreData(): ListResp<ParentSection>

    /**
     * parentName is URL-encoded into the path, so spaces or slashes in a name are escaped rather
     * than splitting the path.
     */
    @GET("v1/interest/type/{name}")
    suspend fun getSectionsFromParent(@Path("name") parentName: String): ListResp<SectionBooks>

    /**
     * Retrofit leaves the term parameter out entirely when term is null.
     */
    @GET("v1/book/suggest")
    suspend fun suggestBook(@Query("term") term: String?): ListResp<SearchReq>
}
