// Этот класс - сменная часть HTTP-сервиса для получения
// событий каждого дня в заданный календарный день
// Замин строк  для файлов на другом языке

public class Locale {
    /**
     * The day file name MMDD plus ".txt" is appended to this base.
     */
    static final String URL = "http://notes.example/everydaynotes/";

// Надписи на кнопках
    static final String EXIT_CMD = "Выход";
    /**
     * These labels are also quoted inside the About text.
     */
    static final String BACK_CMD = "Назад";
    static final String DO_CMD = "Читать";
    static final String LAST_CMD = "Последняя";
    static final String ABOUT_CMD = "О программе";

// Заголовки
    static final String DATEFIELD_HDR = "День и месяц";
    static final String MAIN_HDR = "События дня";
    static final String WAIT_HDR = "Подождите...";

// Сообщения
    static final String FAILURE_MSG = "Сбой связи";
    static final String ERROR_HDR = "Ошибка";
    static final String NODATA_MSG = "Нет сохраненной записи";
    static final String NOSAVE_MSG = "Не могу сохраненить запись";

    /**
     * Indexed by Calendar.MONTH, so index 0 is January. The forms follow a day number.
     */
    static final String[] Monthes = {
                "января", "февраля", "марта", "апреля",
                "мая", "июня", "июля", "августа",
                "сентября", "октября", "ноября", "декабря"
            };

}
