/*
 * Room access to the locally stored user: saveUser overwrites by primary key, getUser returns
 * every stored row (an empty list if there are none), and emptyUserTable clears them all.
 */
package com.telvolix.repo.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telvolix.auth.model.UserData

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveUser(data: UserData)

    @Query("SELECT * FROM UserData")
    suspend fun getUser(): List<UserData>

    @Query("DELETE FROM UserData")
    suspend fun emptyUserTable()
}
