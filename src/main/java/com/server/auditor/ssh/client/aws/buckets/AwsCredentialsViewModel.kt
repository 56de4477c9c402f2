package com.server.auditor.ssh.client.aws.buckets

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.app.AppSettings

/**
 * The values of the AWS connection form, shared by the screens of one activity. They start from
 * the credentials saved in the key-value storage; the bucket name and region are saved with them.
 */
class AwsCredentialsViewModel : ViewModel() {
    private val storage = AppSettings.getInstance().keyValueStorage

    private val accessKey = MutableLiveData(read(ACCESS_KEY))
    private val secretKey = MutableLiveData(read(SECRET_KEY))
    private val bucketName = MutableLiveData(read(BUCKET_NAME_KEY))
    private val region = MutableLiveData(read(REGION_KEY))
    private var saveEnabled = false

    fun accessKeyData(): MutableLiveData<String> = accessKey

    fun secretKeyData(): MutableLiveData<String> = secretKey

    fun bucketNameData(): MutableLiveData<String> = bucketName

    fun regionData(): MutableLiveData<String> = region

    fun isSaveEnabled(): Boolean = saveEnabled

    fun setSaveEnabled(enabled: Boolean) {
        saveEnabled = enabled
    }

    fun storeCredentials(accessKey: String, secretKey: String, bucketName: String, region: String) {
        storage.setData(ACCESS_KEY, accessKey.toByteArray())
        storage.setData(SECRET_KEY, secretKey.toByteArray())
        storage.setData(BUCKET_NAME_KEY, bucketName.toByteArray())
        storage.setData(REGION_KEY, region.toByteArray())
    }

    /** Deletes the saved credentials and empties the form. */
    fun clearCredentials() {
        listOf(ACCESS_KEY, SECRET_KEY, BUCKET_NAME_KEY, REGION_KEY).forEach { storage.delete(it) }
        listOf(accessKey, secretKey, bucketName, region).forEach { it.value = "" }
    }

    private fun read(key: String) = String(storage.getData(key, ByteArray(0)))

    companion object {
        // The keys under which CloudServersActivity and AmazonBucketsFragment look for them.
        private const val ACCESS_KEY = "6150B9DD15CA7CE6C1BE16FFDD83"
        private const val SECRET_KEY = "617F64535997E3A43AE129A5C868"
        private const val BUCKET_NAME_KEY = "aws_bucket_name"
        private const val REGION_KEY = "aws_region"
    }
}
