/*
 * Seeds a fixed set of fifty demo reminders into the repository once, and on later runs keeps
 * their categories in step with ReminderParser.classifyCategory. A private SharedPreferences file
 * records two things: whether seeding happened, and which category version the stored demo rows
 * match. seedIfNeeded builds every reminder in memory through addDemoReminder, timing each one as
 * an offset from a single clock reading. It then saves them all and writes both flags. Once
 * seeding is recorded, it only calls refreshDemoCategoriesIfNeeded, which reclassifies rows whose
 * id starts with "demo-" when the stored version is below CATEGORY_VERSION.
 */
package com.torrozo.app.data

import android.content.Context
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.parser.ReminderParser
import com.torrozo.app.core.time.LumeClock
import java.time.Duration
import java.time.Instant

class DemoReminderSeeder(
    context: Context,
    private val reminderRepository: ReminderRepository,
    private val clock: LumeClock,
) {
    /**
     * Holds KEY_SEEDED and KEY_CATEGORY_VERSION. Both are written with apply, so they reach disk
     * asynchronously after the reminder saves have returned.
     */
    private val preferences = context.getSharedPreferences("torrozo_demo_data", Context.MODE_PRIVATE)

    /**
     * If the flag is missing but demo-50, the last one saved, is already stored, the stored rows are
     * kept and the flag is only restored, so nothing is saved twice.
     */
    suspend fun seedIfNeeded() {
        // With seeding recorded, the only remaining work is the category refresh, which matters
        // when CATEGORY_VERSION has been raised since the last run.
        if (preferences.getBoolean(KEY_SEEDED, false)) {
            refreshDemoCategoriesIfNeeded()
            return
        }
        // This path writes no KEY_CATEGORY_VERSION, so the refresh reads the default 0 and
        // reclassifies the stored demo rows.
        if (reminderRepository.findById("demo-50") != null) {
            preferences.edit().putBoolean(KEY_SEEDED, true).apply()
            refreshDemoCategoriesIfNeeded()
            return
        }

        // Every offset below is measured from this one reading, so the set stays internally
        // consistent. zone is used only by the calendar-based group at the end.
        val now = clock.now()
        val zone = clock.zoneId()
        val locations = listOf(
            "总部 18 楼",
            "上海虹桥机场",
            "客户办公室",
            "线上会议",
            "北京国贸",
            "医院门诊",
        )
        val reminders = mutableListOf<Reminder>()

        // Four triggered reminders whose event times fall 35, 27, 19 and 11 minutes before now
        // (index * 8 - 35). The category list is indexed in parallel with the titles, so both
        // lists must keep the same length or indexing throws.
        listOf("开始产品周会", "客户方案终版确认", "登机前办理值机", "提醒服药").forEachIndexed { index, title ->
            val category = listOf(
                ReminderCategory.MEETING,
                ReminderCategory.WORK,
                ReminderCategory.BUSINESS_TRIP,
                ReminderCategory.HEALTH,
            )[index]
            addDemoReminder(
                now = now,
                reminders = reminders,
                title = title,
                category = category,
                status = ReminderStatus.TRIGGERED,
                offset = Duration.ofMinutes(index * 8L - 35L),
                importance = if (index < 2) ReminderImportance.IMPORTANT else ReminderImportance.NORMAL,
                location = locations[index],
            )
        }

        // Pending events 45, 100, 155, 210 and 265 minutes ahead. (index + 2) % 6 picks locations
        // 2, 3, 4, 5 and then wraps to 0.
        listOf("和设计团队对齐首页方案", "提交本周项目周报", "预约牙科复诊", "整理出差报销单据", "给妈妈回电话").forEachIndexed { index, title ->
            val category = listOf(
                ReminderCategory.MEETING,
                ReminderCategory.WORK,
                ReminderCategory.APPOINTMENT,
                ReminderCategory.FINANCE,
                ReminderCategory.PERSONAL,
            )[index]
            addDemoReminder(
                now = now,
                reminders = reminders,
                title = title,
                category = category,
                status = ReminderStatus.PENDING,
                offset = Duration.ofMinutes(45L + index * 55L),
                importance = if (index == 0 || index == 2) ReminderImportance.IMPORTANT else ReminderImportance.NORMAL,
                location = locations[(index + 2) % locations.size],
            )
        }

        // The completion time is 70 + 35 * index minutes ago, and the event time is 20 minutes
        // before that. For index 5, completion is 245 minutes ago and the event is 265 minutes
        // ago.
        listOf("回复法务合同修改意见", "晨跑 5 公里", "确认下周酒店预订", "给团队同步测试结果", "缴纳水电费", "购买高铁票").forEachIndexed { index, title ->
            addDemoReminder(
                now = now,
                reminders = reminders,
                title = title,
                category = listOf(
                    ReminderCategory.WORK,
                    ReminderCategory.HEALTH,
                    ReminderCategory.BUSINESS_TRIP,
                    ReminderCategory.MEETING,
                    ReminderCategory.FINANCE,
                    ReminderCategory.TRAVEL,
                )[index],
                status = ReminderStatus.COMPLETED,
                offset = Duration.ofMinutes(70L + index * 35L).negated().minus(Duration.ofMinutes(20L)),
                completionOffset = Duration.ofMinutes(70L + index * 35L).negated(),
                importance = if (index == 2) ReminderImportance.IMPORTANT else ReminderImportance.NORMAL,
                location = locations[(index + 1) % locations.size],
            )
        }

        // Overdue events 3 + 9 * index hours ago, from 3 hours up to 66 hours for index 7. index %
        // 6 wraps locations for the last two entries.
        listOf(
            "审核供应商报价单",
            "发送客户会议纪要",
            "领取干洗衣物",
            "准备明天的演示文稿",
            "更新季度预算表",
            "给外婆买生日礼物",
            "预约车辆保养",
            "完成信息安全培训",
        ).forEachIndexed { index, title ->
            addDemoReminder(
                now = now,
                reminders = reminders,
                title = title,
                category = listOf(
                    ReminderCategory.WORK,
                    ReminderCategory.MEETING,
                    ReminderCategory.PERSONAL,
                    ReminderCategory.WORK,
                    ReminderCategory.FINANCE,
                    ReminderCategory.PERSONAL,
                    ReminderCategory.APPOINTMENT,
                    ReminderCategory.WORK,
                )[index],
                status = ReminderStatus.OVERDUE,
                offset = Duration.ofHours(3L + index * 9L).negated(),
                importance = if (index == 0 || index == 3 || index == 4) ReminderImportance.IMPORTANT else ReminderImportance.NORMAL,
                location = locations[index % locations.size],
            )
        }

        // Completion is 1 + index % 7 days plus index + 2 hours ago, and the event is one hour
        // earlier. For index 9, that is 3 days 11 hours ago. The category fallback cycles through
        // the enum starting from its second entry.
        listOf(
            "完成竞品调研",
            "参加部门复盘会",
            "提交差旅申请",
            "体检报告解读",
            "整理客户访谈录音",
            "支付房租",
            "更新个人简历",
            "清理收件箱",
            "与导师沟通职业规划",
            "采购办公用品",
        ).forEachIndexed { index, title ->
            val completedOffset = Duration.ofDays(1L + index % 7L).plusHours(index + 2L)
            addDemoReminder(
                now = now,
                reminders = reminders,
                title = title,
                category = ReminderCategory.entries[(index + 1) % ReminderCategory.entries.size],
                status = ReminderStatus.COMPLETED,
                offset = completedOffset.negated().minusHours(1L),
                completionOffset = completedOffset.negated(),
                importance = if (index % 4 == 0) ReminderImportance.IMPORTANT else ReminderImportance.NORMAL,
                location = locations[index % locations.size],
            )
        }

        // Three reminders per day starting tomorrow (index / 3 is integer division), at 9:00,
        // 13:00 or 17:00 by index % 3. Odd indices add 30 minutes. For example, index 4 lands two
        // days ahead at 13:00, and index 16 lands six days ahead at 13:00.
        listOf(
            "明早与华东客户线上评审",
            "预订周五去深圳的机票",
            "项目里程碑检查",
            "参加行业交流晚宴",
            "周末带孩子看牙医",
            "准备下周一全员会材料",
            "出差南京拜访合作伙伴",
            "缴信用卡账单",
            "产品需求评审会",
            "健身私教课",
            "酒店办理入住",
            "给父亲安排体检",
            "发布版本更新说明",
            "团队午餐会",
            "收拾出差行李",
            "季度 OKR 自评",
            "周日采购一周食材",
        ).forEachIndexed { index, title ->
            val eventAt = now.atZone(zone).toLocalDate()
                .plusDays(1L + index / 3L)
                .atTime(9 + index % 3 * 4, if (index % 2 == 0) 0 else 30)
                .atZone(zone)
                .toInstant()
            addDemoReminder(
                now = now,
                reminders = reminders,
                title = title,
                category = ReminderCategory.entries[(index + 2) % ReminderCategory.entries.size],
                status = ReminderStatus.PENDING,
                offset = Duration.between(now, eventAt),
                importance = if (index % 5 == 0) ReminderImportance.IMPORTANT else ReminderImportance.NORMAL,
                location = locations[(index + 3) % locations.size],
            )
        }

        // The group sizes 4 + 5 + 6 + 8 + 10 + 17 add up to 50. The check runs before any save, so
        // a changed list length fails without writing anything, and demo-50 stays the id the
        // restore check above looks for.
        check(reminders.size == 50) { "Demo reminder count changed unexpectedly" }
        // Saves in list order, so demo-50 is written last. The flags below are set only after
        // every save has returned.
        reminders.forEach { reminderRepository.save(it) }
        // The version is stored too, because these rows were just classified by the current parser
        // and need no refresh.
        preferences.edit()
            .putBoolean(KEY_SEEDED, true)
            .putInt(KEY_CATEGORY_VERSION, CATEGORY_VERSION)
            .apply()
    }

    /**
     * ids come from the list's current size, so call order alone decides which reminder gets which
     * demo-N. A negative offset places the event in the past. completedAt is set only when
     * completionOffset is given. The category argument is only a fallback, used when the parser
     * classifies the title as OTHER.
     */
    private fun addDemoReminder(
        now: Instant,
        reminders: MutableList<Reminder>,
        title: String,
        category: ReminderCategory,
        status: ReminderStatus,
        offset: Duration,
        completionOffset: Duration? = null,
        importance: ReminderImportance = ReminderImportance.NORMAL,
        location: String? = null,
    ) {
        // The reminder fires 30 minutes after startAt, and the deadline 30 minutes after that.
        val startAt = now.plus(offset)
        // The first reminder added becomes demo-1 and the fiftieth becomes demo-50.
        reminders += Reminder(
            id = "demo-${reminders.size + 1}",
            title = title,
            rawText = title,
            eventTime = startAt,
            triggerTime = startAt.plus(Duration.ofMinutes(30)),
            deadlineTime = startAt.plus(Duration.ofHours(1)),
            category = ReminderParser.classifyCategory(title).takeUnless { it == ReminderCategory.OTHER } ?: category,
            importance = importance,
            status = status,
            createdAt = now.minus(Duration.ofDays(8)),
            updatedAt = now,
            completedAt = completionOffset?.let { now.plus(it) },
            location = location,
        )
    }

    /**
     * Reclassifies stored demo reminders with the current parser whenever CATEGORY_VERSION is
     * higher than the stored version.
     */
    private suspend fun refreshDemoCategoriesIfNeeded() {
        // A missing key reads as 0, which is below any positive CATEGORY_VERSION.
        if (preferences.getInt(KEY_CATEGORY_VERSION, 0) >= CATEGORY_VERSION) return
        // Reminders with ids not starting with "demo-" are skipped.
        reminderRepository.getAll().forEach { reminder ->
            if (!reminder.id.startsWith("demo-")) return@forEach
            // Uses rawText, or the title when rawText is blank. An OTHER result keeps the stored
            // category, matching the rule addDemoReminder applies when seeding.
            val category = ReminderParser.classifyCategory(reminder.rawText.ifBlank { reminder.title })
                .takeUnless { it == ReminderCategory.OTHER }
                ?: reminder.category
            // Only rows whose category actually changes are saved again.
            if (category != reminder.category) {
                reminderRepository.save(reminder.copy(category = category))
            }
        }
        // Written only after the loop completes, so if a save throws, the whole refresh repeats on
        // the next call.
        preferences.edit().putInt(KEY_CATEGORY_VERSION, CATEGORY_VERSION).apply()
    }

    private companion object {
        const val KEY_SEEDED = "seeded"
        const val KEY_CATEGORY_VERSION = "category_version"
        /**
         * Raising this value makes the next seedIfNeeded call re-run the category refresh over
         * existing demo rows.
         */
        const val CATEGORY_VERSION = 4
    }
}
