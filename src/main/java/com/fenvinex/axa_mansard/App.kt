/*
 * Sets up process-wide state when the application starts. It stores the shared Data object in a
 * companion field, sets Fuel's base path, and fills matriceData with eight entries, one per gender
 * and age band, each holding two Product records. The top-level mdata property lets any code reach
 * that Data object without a Context. It reads App.data only once, on first access, so it works
 * only after onCreate has stored the object. Because initMatrice goes through mdata, the
 * assignment has to come before it.
 */
package com.fenvinex.axa_mansard

import android.app.Application
import com.github.kittinunf.fuel.core.FuelManager
import com.fenvinex.axa_mansard.data.Data
import com.fenvinex.axa_mansard.data.MatriceModel
import com.fenvinex.axa_mansard.data.Product

class App : Application() {

    /**
     * Android runs this once per process before any activity is created, so the entries filled
     * here are ready for the splash and camera screens.
     */
    override fun onCreate() {
        super.onCreate()
        // This must come before initMatrice, because mdata unwraps App.data with !! and its first
        // read would throw while the field is still null.
        data = Data.instance
        // Fuel requests given a relative path are resolved against this base; the system property
        // analysis.basePath points it at another service, such as the stand-in in stubs/analysis.
        FuelManager.instance.basePath = System.getProperty("analysis.basePath", "https://api.example")
        initMatrice()
    }

    /**
     * Appends eight entries with no checks, covering Male and Female in the bands 18–25, 26–35,
     * 36–45 and 46 upward. Each Product gets two drawable ids and a title, and some also get two
     * string resource ids.
     */
    private fun initMatrice() {
        mdata.matriceData.add(
            MatriceModel(
                "Male", 18, 25,
                mutableListOf(
                    Product(R.drawable.ic_life_savings, R.drawable.life_saving, "Life Savings"),
                    Product(R.drawable.ic_mutual_funds, R.drawable.mutual_fund, "Mutual Funds")
                )
            )
        )
        mdata.matriceData.add(
            MatriceModel(
                "Male", 26, 35,
                mutableListOf(
                    Product(
                        R.drawable.ic_motor_insurance,
                        R.drawable.insurance_auto_classic,
                        "AutoClassic Motor Insurance"
                    ),
                    Product(
                        R.drawable.ic_travel_insurance, R.drawable.travel_insurance,
                        "Travel Insurance", R.string.travel_insurance_first,
                        R.string.travel_insurance_second
                    )
                )
            )
        )
        mdata.matriceData.add(
            MatriceModel(
                "Male", 36, 45,
                mutableListOf(
                    Product(
                        R.drawable.ic_motor_insurance,
                        R.drawable.auto_flex_motor,
                        "AutoFlex Motor Insurance"
                    ),
                    Product(
                        R.drawable.ic_health_insurance, R.drawable.health_plan,
                        "Health Insurance", R.string.health_insurance_first,
                        R.string.health_insurance_second
                    )
                )
            )
        )
        // An upper bound of Int.MAX_VALUE leaves this band open at the top, since no Int age can
        // exceed it; the last Female band does the same.
        mdata.matriceData.add(
            MatriceModel(
                "Male", 46, Int.MAX_VALUE,
                mutableListOf(
                    Product(
                        R.drawable.ic_motor_insurance,
                        R.drawable.auto_plus_motor,
                        "AutoPlus Motor Insurance"
                    ),
                    Product(
                        R.drawable.ic_equity_income_fund, R.drawable.equity_income_fund,
                        "Equity Income Fund",
                        R.string.equity_income_fund,
                        R.string.equity_income_fund
                    )
                )
            )
        )
        mdata.matriceData.add(
            MatriceModel(
                "Female", 18, 25,
                mutableListOf(
                    Product(R.drawable.ic_instant_plan, R.drawable.instant_plan, "Instant Plan"),
                    Product(
                        R.drawable.ic_travel_insurance, R.drawable.travel_insurance,
                        "Travel Insurance", R.string.travel_insurance_first,
                        R.string.travel_insurance_second
                    )
                )
            )
        )
        mdata.matriceData.add(
            MatriceModel(
                "Female", 26, 35,
                mutableListOf(
                    Product(R.drawable.ic_health_insurance, R.drawable.health_plan, "Health insurance"),
                    Product(
                        R.drawable.ic_life_savings, R.drawable.life_saving,
                        "Life Savings", R.string.life_saving,
                        R.string.life_saving
                    )
                )
            )
        )
        mdata.matriceData.add(
            MatriceModel(
                "Female", 36, 45,
                mutableListOf(
                    Product(R.drawable.ic_motor_insurance, R.drawable.auto_go_motor, "Autogo Motor Insurance"),
                    Product(R.drawable.ic_mutual_funds, R.drawable.mutual_fund, "Mutual Funds")
                )
            )
        )
        mdata.matriceData.add(
            MatriceModel(
                "Female", 46, Int.MAX_VALUE,
                mutableListOf(
                    Product(
                        R.drawable.ic_motor_insurance,
                        R.drawable.auto_flex_motor,
                        "AutoFlex Motor Insurance"
                    ),
                    Product(
                        R.drawable.ic_health_insurance, R.drawable.health_plan,
                        "Health Insurance", R.string.health_insurance_first,
                        R.string.health_insurance_second
                    )
                )
            )
        )
    }

    companion object {

        /**
         * It is nullable because Android creates the Application itself and only onCreate can fill
         * it; other code reads it through mdata.
         */
        var data: Data? = null
    }
}

/**
 * lazy computes its value once and caches it, so a later reassignment of App.data is not seen. A
 * read before App.onCreate throws NullPointerException, and because lazy does not cache a failure,
 * a later read can still succeed.
 */
val mdata: Data by lazy {
    App.data!!
}
