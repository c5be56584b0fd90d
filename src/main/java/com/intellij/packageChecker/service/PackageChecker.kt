/*
 * Keeps a vulnerability status for each package of the project's modules. On creation it collects
 * the dependency model's module flow. For each set of modules it emits, the service queries the
 * repository once with the de-duplicated packages and publishes the package-to-status map through
 * a state flow. The map stays null until a check succeeds. After every attempt, failed or not, the
 * headless synchronization service is told the check completed.
 */
package com.intellij.packageChecker.service

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.model.ApplicationMode
import com.intellij.packageChecker.model.ModuleModel
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.ResourceUrl
import com.intellij.packageChecker.model.VulnerabilitiesRepositoryServer
import com.intellij.packageChecker.model.dto.PackageStatus
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

private const val STATUS_MALICIOUS: String = "MALICIOUS"
private const val STATUS_VULNERABLE: String = "VULNERABLE"

internal val logger: Logger = Logger.getInstance(PackageChecker::class.java)

/**
 * Checks every package of the model's modules, declared and transitive, again whenever the modules change.
 */
@Service(Service.Level.PROJECT)
class PackageChecker(private val project: Project, scope: CoroutineScope) {
  // Stored as the enum ordinal and fixed when the service is created.
  val applicationMode: Int =
    (if (ApplicationManager.getApplication().isHeadlessEnvironment) ApplicationMode.IdeHeadlessService else ApplicationMode.Ide).ordinal

  // The getter builds a new server on each access, so the registry URL is read again for every
  // check.
  val repository: VulnerabilitiesRepositoryServer
    get() = VulnerabilitiesRepositoryServer(applicationMode, ResourceUrl(RegistryKeys.databaseUrl), "/packages")

  // Null until the first successful check; a failed check leaves the previous map in place.
  private val statusesState = MutableStateFlow<Map<Package, PackageStatus?>?>(null)

  // the statuses of the last completed check
  val statuses: Flow<Map<Package, PackageStatus?>> = statusesState.filterNotNull()

  init {
    scope.launch {
      project.service<ProjectDependenciesModelImpl>().modules.collect { check(it) }
    }
  }

  private suspend fun check(modules: Set<ModuleModel>) {
    try {
      val pkgs = modules.flatMap { it.packages }.distinct()
      // Zip pairs by position, so the returned list must follow the order of pkgs; surplus entries
      // on either side are dropped.
      statusesState.value = pkgs.zip(repository.getVulnerabilities(pkgs)).toMap()
    }
    catch (e: Exception) {
      logger.warn("Error during checking packages", e)
    }
    finally {
      HeadlessSynchronizationService.getInstance(project).setCheckPackagesCompleted()
    }
  }

  fun getStatus(pkg: Package): PackageStatus? = statusesState.value?.get(pkg)

  // A package mapped to a null status still counts as checked, while getStatus returns null in
  // both cases.
  fun isChecked(pkg: Package): Boolean = statusesState.value?.containsKey(pkg) == true

  // Malicious statuses also count as vulnerable.
  fun isVulnerable(status: PackageStatus?): Boolean = status?.status == STATUS_VULNERABLE || isMalicious(status)

  fun isMalicious(status: PackageStatus?): Boolean = status?.status == STATUS_MALICIOUS

  val maliciousPackages: List<Package>
    get() = statusesState.value.orEmpty().filterValues { isMalicious(it) }.keys.toList()

  companion object {
    fun getInstance(project: Project): PackageChecker = project.service()
  }
}

// computes the model when the project opens and starts the check
internal class PackageCheckerStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    project.service<ProjectDependenciesModelImpl>().refresh()
    // Getting the instance creates the service, and its init starts collecting module changes.
    PackageChecker.getInstance(project)
  }
}
